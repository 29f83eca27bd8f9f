/*
 * Shows a list of dreams, either the local ones from DbHandler (type 0) or a friend's list fetched
 * by an AsynkTasks task (type 1, chosen by the "typeView" intent extra), and lets the user search,
 * view, edit and analyse them. Viewing and editing do not open windows: createDialog inflates a
 * layout into the layout_dialog container and hideDialog hides it again. The two are linked
 * through the "curr_page" preference, which execute_onback reads to decide whether Back closes the
 * panel or finishes the activity. Default shared preferences also hold the timestamps and counters
 * that limit analysis requests and ads. Ads run alongside: a bottom banner, an interstitial that
 * createDialog preloads and hideDialog may show, and a Unity Ads interstitial used when the first
 * kind is missing or fails to load.
 */
package com.renrenix.rememberdreams;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.renrenix.rememberdreams.localDB.DbHandler;
import com.renrenix.rememberdreams.localDB.Dream;
import com.renrenix.rememberdreams.util.AsynkTasks;
import com.renrenix.rememberdreams.util.CallPhpServer;
import com.renrenix.rememberdreams.util.CustomAdapter;
import com.renrenix.rememberdreams.util.UtilDuhnn;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class ListDreams extends AppCompatActivity {

    /**
     * Ad view handed in from outside through setAdview; it is only paused, resumed and destroyed
     * here with the activity lifecycle.
     */
    private AdView adView = null;
    /**
     * Analysis is refused while "flagged_user_count" is above this value; check_last_flag lowers
     * that count by one at most every two hours.
     */
    public static int MAX_FLAGS = 3;
    CustomAdapter adapter;
    LayoutInflater inflater;
    Activity activity;
    Dialog dialog;
    /**
     * List currently bound to the ListView; editDream and editMeaning look up a dream's index in
     * it and put the edited object back into the same slot. It stays null until onCreate,
     * renewList, a local search or populateList assigns it.
     */
    public ArrayList<Dream> dreams = null;
    public static final int TIME_INTER = 45000;
    /**
     * 0 means the user's own dreams from the database and 1 means a friend's list; it decides how
     * search behaves and whether onResume reloads from the database.
     */
    int type = 1;
    Typeface typeface;
    /**
     * Set when an interstitial finishes loading and cleared once it is shown or fails to show, so
     * show_inters_new falls back to Unity Ads while it is null.
     */
    public InterstitialAd mInterstitialAd;
    /**
     * Draft title and body that editDream shows in place of the dream's stored text while they are
     * non-null; they are reset when a different list position is edited and after a save.
     */
    String titleSave = null, bodySave = null;
    int typeSaved; String tag = MainActivity.tag;
    /**
     * Index of the dream last opened in an editor, or -1 once that editor is closed or saved, so
     * the next editor always starts without drafts.
     */
    int previousPosition = -1;
    boolean thereWasADialog=false;
    boolean ad_type = new Random().nextBoolean();
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    /**
     * Handler created in onCreate; renewList creates one itself if it runs while this is still
     * null.
     */
    DbHandler dbHandler = null;
    /**
     * Routes every Back press, both the system one and the on-screen back button, to
     * execute_onback; it is registered at the end of onCreate.
     */
    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            execute_onback();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the screen, reads the intent extras to choose the data source, wires the search
        // dialog and starts the ads; the back callback is added last.
        super.onCreate(savedInstanceState);
        activity = this;
        // Pins the font scale to 1.0 so the system font size setting does not resize the layout's
        // text; it is applied again after the layout is set.
        adjustFontScale(getResources().getConfiguration(), activity);
        setContentView(R.layout.activity_list_dreams);

        adjustFontScale(getResources().getConfiguration(), activity);

        // The screen stays on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // This asset typeface is applied by hand to each text view and dialog field in the class.
        typeface = Typeface.createFromAsset(this.getAssets(),"dream.ttf");

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        ListView listview = (ListView) findViewById(R.id.listViewMain);
        inflater = getLayoutInflater();
        Intent intent = getIntent();
        Bundle extras = null;
        // Missing extras, or a failure while reading them, leave type 0 and friend_id 0, which
        // leads to the local list.
        if (intent != null) extras = intent.getExtras();
        type = 0;
        int friend_id = 0;
        if (extras != null) {
            try {
                type = extras.getInt("typeView", 0);
                friend_id = extras.getInt("friend_id", 0);
            } catch (Exception e) {
            }
        }
        TextView title_act = (TextView) findViewById(R.id.title_activity);
        title_act.setTypeface(typeface);

        LinearLayout user_cont = findViewById(R.id.user_container);
        // The user name is stored under a key passed through CallPhpServer.encrypt and is read
        // back through decrypt; the container is hidden in both branches, but the name text is
        // still filled in when one is stored.
        if (sp.getString(CallPhpServer.encrypt("user_name"), "").length() > 0) {
            user_cont.setVisibility(View.GONE);
            TextView user_name = (TextView) findViewById(R.id.user_name);
            String name = CallPhpServer.decrypt(sp.getString(CallPhpServer.encrypt("user_name"), ""));
            String friends_name = "";
            if (type == 1 && extras != null)
                friends_name = extras.getString("friend_name", "");
            // In the friend view the friend's name from the "friend_name" extra is shown in place
            // of the user's own name.
            user_name.setText(type == 1 && extras != null ? friends_name : name);
            user_name.setTypeface(typeface);
        } else user_cont.setVisibility(View.GONE);

        if (dreams != null) {
            adapter = new CustomAdapter(this, dreams, type);
            listview.setAdapter(adapter);
        }

         dbHandler = new DbHandler(this);
        if (dreams == null) {
            // A friend's list needs a connection: when offline the activity finishes at once,
            // otherwise ShowFriendDreams is given the ListView and fetches that friend's dreams.
            if (type == 1) {
                boolean isOnline = CallPhpServer.isOnline(this);
                if (!isOnline) {
                    finish();
                } else new AsynkTasks.ShowFriendDreams(activity, listview, friend_id).execute();
            } else {
                // Local view: every stored dream is loaded and bound; any typeView value other
                // than 1 ends up here and is normalised to 0, so for example typeView 2 shows the
                // local list with type 0.
                dreams = dbHandler.getAllDreams();
                adapter = new CustomAdapter(this, dreams, 0);
                listview.setAdapter(adapter);
                type = 0;
            }
        }
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the same dispatcher as the hardware key, so it reaches callback and
                // execute_onback rather than finishing directly.
                onBackPressed();
            }
        });
        ImageView search = findViewById(R.id.dialogButtonSearch);
        // Search is offered only for the local list.
        if (type == 1) {
            search.setVisibility(View.GONE);
        }
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the view and edit panels, search uses a real Dialog window, so it does
                // not change "curr_page".
                final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
                dialog.setContentView(R.layout.custom_dialog_search);
                dialog.setCanceledOnTouchOutside(true);
                // Keeps the status and navigation bars hidden while the dialog is shown.
                dialog.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitleSettings);
                dialogTitle.setText(ListDreams.this.getResources().getString(R.string.searchDreams));
                dialogTitle.setTypeface(typeface);
                final EditText edText = (EditText) dialog.findViewById(R.id.edtextSearch);
                edText.setTypeface(typeface);
                Button button2 = (Button) dialog.findViewById(R.id.dialogButtonOK);
                button2.setTypeface(typeface);
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        String stringToFind = edText.getText().toString();
                        // Local search replaces the shown list with the findDreams results in
                        // reverse order and rebinds a new adapter; onResume later calls renewList,
                        // which puts the full list back.
                        if (type == 0) {
                            DbHandler dbHandler = new DbHandler(activity);
                            dreams = dbHandler.findDreams(stringToFind);
                            Collections.reverse(dreams);
                            adapter = new CustomAdapter(activity, dreams, 0);
                            listview.setAdapter(adapter);
                            type = 0;
                        } else if (type == 1) {
                            // Online search is handed to ShowWorldDreamsSearch; when offline only
                            // a toast is shown, and the dialog is dismissed in both cases.
                            if (!CallPhpServer.isOnline(activity)) {
                                showCustomToast(getResources().getString(R.string.checkConex));
                            } else new AsynkTasks.ShowWorldDreamsSearch(activity, listview, stringToFind).execute();
                        }
                        dialog.dismiss();
                    }
                });
                Button button3 = (Button) dialog.findViewById(R.id.dialogButtonCancel);
                button3.setTypeface(typeface);
                button3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        dialog.dismiss();

                    }
                });
                dialog.show();
                try {
                    // After 200 ms, once the dialog is showing, a synthetic down and up touch at
                    // (0,0) is sent to the field so it gains focus as if the user had tapped it.
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            edText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                                    SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                            edText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                                    SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));

                        }
                    }, 200);
                } catch (Exception e) {
                }
            }
        });

        // Applies the background saved in "curr_bg" and hides the status and navigation bars for
        // the activity window.
        change_background();
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // The banner and the interstitial start loading here, so an interstitial may already be
        // ready by the first hideDialog.
        loadBannerAd();
        create_inters();
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Works out the banner width in dp from the display width in pixels; for example 1080 px at
     * density 2.75 gives 392 dp, and the adaptive anchored banner size for the current orientation
     * is then requested for that width.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Return the optimal size for the container width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Bottom banner and rectangle ad; both are destroyed and nulled when opened, and the banner is
     * also destroyed when the ad-free state is active.
     */
    AdView bannerAdView = null;
    AdView squareAdView = null;

    /**
     * Builds the bottom banner at most once per instance and only while online, not ad-free and
     * with fewer than 5 recorded ad clicks; if a banner already exists, it is only made visible
     * again.
     */
    public void loadBannerAd() {
        // When ad-free is active, an existing banner is torn down and nothing new is requested.
        if(MainActivity.isAdFreeActive(activity)){
            if(bannerAdView != null)destroyBannerAd();
            return;
        }
        if (CallPhpServer.isOnline(activity) && MainActivity.getUserClicks(activity) < 5) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            if (bannerAdView == null) {
                try {

                    // Skips building a banner within 15 seconds of the "last_ad_fail4" timestamp;
                    // the absolute difference means a timestamp in the future also counts as
                    // close.
                    if (Math.abs(sp.getLong("last_ad_fail4", 0) - System.currentTimeMillis()) > (1000 * 15)) {

                        bannerAdView = new AdView(this);

                        bannerAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

                        bannerAdView.setAdSize(getAdSize());

                        // The view stays hidden until onAdLoaded puts it into the layout.
                        bannerAdView.setVisibility(View.GONE);

                        AdRequest adRequest = new AdRequest.Builder().build();

                        bannerAdView.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {

                                try {
                                    // The banner is added to ad_main only when that container is
                                    // empty, so a second load does not add it twice; a top margin
                                    // of paddingButton separates it from the list.
                                    LinearLayout linear = activity.findViewById(R.id.ad_main);
                                    if (linear != null) {
                                        LinearLayout.LayoutParams linear_params = new
                                                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        linear_params.gravity = Gravity.CENTER;
                                        linear_params.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.paddingButton), 0, 0);

                                        bannerAdView.setLayoutParams(linear_params);

                                        if (linear.getChildCount() == 0) linear.addView(bannerAdView);
                                    }
                                    bannerAdView.setVisibility(View.VISIBLE);
                                    // Clears the "ad_rect_call" flag once a banner has loaded.
                                    sp.edit().putBoolean("ad_rect_call", false).commit();
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                                MainActivity.addUserClick(activity);
                                destroyBannerAd();
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                super.onAdFailedToLoad(adError);
                                return;
                            }

                        });
                        bannerAdView.loadAd(adRequest);
                    }
                } catch (Exception x) {
                    x.printStackTrace();

                }
            } else {
                try {
                    // Reuse path: the existing banner and its container are shown again without a
                    // new ad request.
                    LinearLayout linear = activity.findViewById(R.id.ad_main);
                    if (linear != null)
                        linear.setVisibility(View.VISIBLE);
                    bannerAdView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }

            }
        }

    }



    /**
     * Hides and destroys the bottom banner and clears the reference, so loadBannerAd can build a
     * fresh one later. It is safe to call when no banner exists.
     */
    public void destroyBannerAd() {
        try {
            if(bannerAdView != null) {
                bannerAdView.setVisibility(View.GONE);
                bannerAdView.destroy();
                bannerAdView = null;
            }

        } catch (Exception x) {
            x.printStackTrace();
        }

    }
    /**
     * Tears down the rectangle ad the same way destroyBannerAd does for the banner, but swallows
     * any exception without printing it.
     */
    public void destroySquareAd() {
        try {
            if(squareAdView != null) {
                squareAdView.setVisibility(View.GONE);
                squareAdView.destroy();
                squareAdView = null;
            }

        } catch (Exception x) {
        }

    }
    /**
     * Shows the empty-list message with the no_dreams_friend text.
     */
    public void show_no_dreams() {
        TextView tv = (TextView) findViewById(R.id.tv_nodreams);
        tv.setTypeface(typeface);
        tv.setVisibility(View.VISIBLE);
        tv.setText(getResources().getString(R.string.no_dreams_friend));
    }
    /**
     * Opens the inline panel with only the meaning field editable, holding the current orientation
     * while it is open; saving or closing releases it.
     */
    public void editMeaning(Dream dream) {
        lockOrientation(this);
        // The index is taken from the current list so that the save handler can put the updated
        // dream back at the same position.
        int position = dreams.indexOf(dream);
        // Opening a different dream than last time drops any drafts kept from the previous editor.
        if(previousPosition != position){
            titleSave=null;bodySave=null;
        }
        previousPosition = position;
        // createDialog also starts loading an interstitial, and setting "curr_page" to "dialog"
        // makes the next Back call hideDialog.
        final View dialog = createDialog("custom_dialog_settings", activity);
        // Back closes this editor, as it does showDream's dialog
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("curr_page", "dialog").commit();

        ImageView icon_hint = dialog.findViewById(R.id.icon_hint);
        icon_hint.setImageDrawable(getResources().getDrawable(R.drawable.meaning2));
        icon_hint.setVisibility(View.VISIBLE);

        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitleSettings);
        dialogTitle.setText(getResources().getString(R.string.editMeaning));
        dialogTitle.setTypeface(typeface);

        final EditText edTitle = (EditText) dialog.findViewById(R.id.edtextTitle);
        edTitle.setTypeface(typeface);
        // The title field is hidden, so only the meaning is edited.
        edTitle.setVisibility(View.GONE);

        final EditText edText = (EditText) dialog.findViewById(R.id.editTextBody);
        edText.setHint(getResources().getString(R.string.meaning2));
        edText.setTypeface(typeface);
        edText.setText(dream.getMeaning());

        TextView button2 = (TextView) dialog.findViewById(R.id.dialogButtonOK);
        button2.setTypeface(typeface);
        button2.setText(getResources().getString(R.string.save));
        LinearLayout linear = dialog.findViewById(R.id.linear_ok);
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                // The meaning is saved even when empty; showDream then shows the analyse button
                // for that dream instead of a meaning section.
                String stringToStore = edText.getText().toString();
                DbHandler dbHandler = new DbHandler(activity);
                dream.setMeaning(stringToStore);
                dbHandler.updateDream(dream);
                showCustomToast(getResources().getString(R.string.dreamUpdated));
                titleSave=null;bodySave=null;
                // Removing and re-adding at the same index keeps the list order while swapping in
                // the updated object, and setNewList gives the adapter the refreshed list.
                dreams.remove(position);
                dreams.add(position,dream);
                try {
                    adapter.setNewList(dreams);
                }catch (Exception e){
                }
                previousPosition=-1;
                unlockOrientation(activity);
                // hideDialog may show an interstitial, so it runs after the database update and
                // list refresh.
                hideDialog();
            }
        });
        Button button3 = (Button) dialog.findViewById(R.id.dialogButtonCancel);
        // The cancel button is hidden; the close icon is the only way out without saving.
        button3.setVisibility(View.GONE);
        button3.setTypeface(typeface);

        ImageView close_ic = dialog.findViewById(R.id.close_dialog);
        close_ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previousPosition=-1;
                unlockOrientation(activity);
                hideDialog();
            }
        });
        // Same delayed synthetic tap as in search, and the cursor is then moved to the end of the
        // existing meaning.
        try {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    edText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    edText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                    edText.setSelection(edText.getText().length());
                }
            }, 200);
        } catch (Exception e) {
        }
    }

    /**
     * Opens the inline editor for title and body; where isValidCountry holds and ad-free is not
     * active, a connection is required first, otherwise a message is shown and nothing opens.
     */
    public void editDream(Dream dream) {
        if(UtilDuhnn.isValidCountry(activity)&&!MainActivity.isAdFreeActive(activity)) {
            if (!CallPhpServer.isOnline(activity)) {
                showMessage(getResources().getString(R.string.premium_no_connex));
                return;
            }
        }

        // Same index and draft handling as editMeaning, but this editor neither locks nor unlocks
        // the orientation on close.
        int position = dreams.indexOf(dream);

        if(previousPosition != position){
            titleSave=null;bodySave=null;
        }
        previousPosition = position;
        final View dialog = createDialog("custom_dialog_settings", activity);
        // Back closes this editor, as it does showDream's dialog
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("curr_page", "dialog").commit();

        ImageView icon_hint = dialog.findViewById(R.id.icon_hint);
        icon_hint.setImageDrawable(getResources().getDrawable(R.drawable.edit_icon));
        icon_hint.setVisibility(View.VISIBLE);

        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitleSettings);
        dialogTitle.setText(getResources().getString(R.string.editDream));
        dialogTitle.setTypeface(typeface);

        final EditText edTitle = (EditText) dialog.findViewById(R.id.edtextTitle);
        edTitle.setTypeface(typeface);
        // Drafts take priority over the stored title and body when present.
        if(titleSave != null)edTitle.setText(titleSave);else edTitle.setText(dream.getTitle());

        final EditText edText = (EditText) dialog.findViewById(R.id.editTextBody);
        edText.setTypeface(typeface);
        if(bodySave != null)edText.setText(bodySave);else edText.setText(dream.getBody());

        // Body length limit: 300 characters when the "valid_country" preference (default true)
        // holds and ad-free is not active, and 1000 otherwise; LengthFilter enforces it as the
        // user types.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean valid_country = sp.getBoolean("valid_country", true);
        int max_size = valid_country && (!MainActivity.isAdFreeActive(activity))?300:1000;
        boolean premium_user = MainActivity.isAdFreeActive(activity);
        edText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max_size)});
        edText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The length notice appears once the text is more than 50 characters below the
                // limit, for example from 251 characters with the 300 limit, and only for limited
                // users; at or below that length it is hidden again.
                View view_2 = dialog.findViewById(R.id.info_length);
                if(view_2 != null) {
                    if (charSequence.length() > max_size - 50) {
                        if(valid_country&&!premium_user){
                            if(view_2.getVisibility() == View.GONE)view_2.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(view_2.getVisibility() == View.VISIBLE)view_2.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        TextView button2 = (TextView) dialog.findViewById(R.id.dialogButtonOK);
        button2.setTypeface(typeface);
        button2.setText(getResources().getString(R.string.save_changes));
        LinearLayout linear = dialog.findViewById(R.id.linear_ok);
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                String stringToStore = edText.getText().toString();
                String stringTitle = edTitle.getText().toString();
                // An empty body is rejected with a toast and the panel stays open; an empty title
                // is replaced by MainActivity.getDate().
                if (!stringToStore.isEmpty()) {

                    if (stringTitle.isEmpty()) {
                        stringTitle = MainActivity.getDate();
                    }
                    DbHandler dbHandler = new DbHandler(activity);
                    dream.setTitle(stringTitle);
                    dream.setBody(stringToStore);
                    // The upload flag is reset to 0 when a dream is edited.
                    dream.setUploaded(0);
                    dbHandler.updateDream(dream);
                    showCustomToast(getResources().getString(R.string.dreamUpdated));
                    // Fields and drafts are cleared so a later editor for any position starts from
                    // the stored values.
                    edTitle.setText("");
                    edText.setText("");
                    titleSave = null;
                    bodySave = null;
                    // The edited dream goes back into its original slot, then the adapter gets the
                    // list and is told to redraw; exceptions from the adapter are ignored.
                    dreams.remove(position);
                    dreams.add(position,dream);
                    try {
                        adapter.setNewList(dreams);
                        adapter.notifyDataSetChanged();
                    }
                    catch (Exception e){
                    }
                    previousPosition=-1;
                    unlockOrientation(activity);
                    hideDialog();
                } else {
                    showCustomToast(activity.getResources().getString(R.string.dreamCantBeBlank));
                }
            }
        });
        Button button3 = (Button) dialog.findViewById(R.id.dialogButtonCancel);
        button3.setTypeface(typeface);
        button3.setVisibility(View.GONE);

        ImageView close_ic = dialog.findViewById(R.id.close_dialog);
        close_ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing discards the edit and resets previousPosition, so reopening shows the
                // stored text again.
                previousPosition=-1;
                hideDialog();
            }
        });
       // Same delayed synthetic tap, with the cursor placed at the end of the body.
       try {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    edText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    edText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                    edText.setSelection(edText.getText().length());
                }
            }, 200);
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the shown list and type and rebinds a new adapter, for callers that supply a list
     * from outside.
     */
    public void populateList(ArrayList<Dream> list_dreams, int type) {
        ListView listview = (ListView) findViewById(R.id.listViewMain);
        adapter = new CustomAdapter(this, list_dreams, type);
        listview.setAdapter(adapter);
        this.dreams = list_dreams;
        this.type = type;
        DbHandler dbHandler = new DbHandler(activity);
        // The finish check looks at the database, not at list_dreams: in the local view, an empty
        // database closes the activity even after the new list was bound.
        ArrayList<Dream> my_dreams = dbHandler.getAllDreams();
        if (my_dreams.size() == 0 && type == 0) finish();
    }

    /**
     * Swaps the list reference without rebinding the adapter, then applies the same
     * finish-when-database-empty rule as populateList.
     */
    public void setNewList(ArrayList<Dream> list_dreams) {
        this.dreams = list_dreams;
        DbHandler dbHandler = new DbHandler(activity);
        ArrayList<Dream> my_dreams = dbHandler.getAllDreams();
        if (my_dreams.size() == 0 && type == 0) finish();
    }

    public void showCustomToast(String message) {
        MainActivity.showCustomToast(message,activity);
    }

    /**
     * Forces fontScale to 1.0 and sets scaledDensity equal to density, so sp units match dp; for
     * example density 3.0 with a user font scale of 1.3 gives scaledDensity 3.0 instead of 3.9.
     */
    public static void adjustFontScale(Configuration configuration, Activity activity) {
        configuration.fontScale = 1.0f;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        activity.getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    /**
     * Shared with MainActivity: the activity must be a ListDreams or a MainActivity, because its
     * local class name decides which cast is used to start loading an interstitial.
     */
    public static View createDialog(String layout_id, Activity activity) {
        if(activity.getLocalClassName().equals("ListDreams"))  ((ListDreams)activity).create_inters();
        else  ((MainActivity)activity).create_inters();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout rl = activity.findViewById(R.id.layout_dialog);
        // Any earlier panel is removed from layout_dialog before the new one is built, so at most
        // one panel is shown through it.
        if (rl.getChildCount()>0){
            rl.removeAllViews();
        }

        // The layout is found by name, so layout_id must name an existing layout resource; with a
        // non-null root, LayoutInflater attaches the layout to to_inflate and returns that root,
        // so the returned view is the to_inflate container and findViewById on it reaches the
        // inflated views.
        final View dialog = inflater.inflate(
                activity.getResources().getLayout(activity.getResources().getIdentifier
                        (layout_id, "layout", activity.getPackageName())), activity.findViewById(R.id.to_inflate));
        adjustFontScale(dialog.getResources().getConfiguration(),activity);

        // Clears the "showing_add_dream" flag whenever a panel opens.
        if (sp.getBoolean("showing_add_dream", false)) {
            sp.edit().putBoolean("showing_add_dream", false).commit();
        }
        int padding = activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton);
        RelativeLayout main_rel = (RelativeLayout) activity.findViewById(R.id.relLayoutMain);

        // The panel is aligned to the top, centred horizontally and placed above ad_main, so it
        // never covers the bottom banner; the bottom margin is twice the padding.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(padding, padding, padding, padding * 2);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ABOVE,
                activity.findViewById(R.id.ad_main).getId());

        rl.setGravity(Gravity.TOP);
        rl.setLayoutParams(params);
        rl.setAlpha(0.98f);

        try {
            rl.addView(dialog);
        } catch (Exception x) {
            x.printStackTrace();
        }

        rl.setVisibility(View.VISIBLE);
        dialog.setVisibility(View.VISIBLE);
        dialog.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.button_shadow));

        try {
            // The width starts at 0 and animates to the main layout's width over 250 ms, so the
            // panel grows sideways into view.
            dialog.getLayoutParams().width = 0;
            startAnimationWidth(dialog, main_rel.getWidth());
            View layout_dialog = dialog.findViewById(R.id.layoutDialog);
            // Setting a click listener, even a null one, makes the view clickable, so taps on the
            // panel body are consumed instead of reaching the list underneath.
            layout_dialog.setOnClickListener(null);
        } catch (Exception x) { }
        // Resets "on_dismiss"; hideDialog reads it again and clears it.
        sp.edit().putString("on_dismiss", "").commit();
        return dialog;
    }

    /**
     * At most once every two hours (7,200,000 ms), lowers "flagged_user_count" by one and stamps
     * the time; it only runs when hideDialog or the analyse button calls it.
     */
    public void check_last_flag(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        long last_flagged = sp.getLong("last_flagged", 0);
        // For example, a count of 5 with an old timestamp drops to 4 on the first call and to 3 at
        // the first call two hours later, after which analysis is allowed again because 3 is not
        // above MAX_FLAGS.
        if(Math.abs(last_flagged - System.currentTimeMillis()) >= 1000 * 60 * 60 * 2){
            if(sp.getInt("flagged_user_count",0) > 0){
                sp.edit().putLong("last_flagged", System.currentTimeMillis()).commit();
                int flagged  = sp.getInt("flagged_user_count", 1);
                sp.edit().putInt("flagged_user_count", flagged-1).commit();
            }


        }
    }

    /**
     * Closes whichever panel createDialog opened and gives show_inters_new a chance to show an
     * interstitial.
     */
    public void hideDialog() {
        check_last_flag();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        try {
            findViewById(R.id.layout_dialog).setVisibility(View.GONE);
            if(findViewById(R.id.to_inflate) != null)
            findViewById(R.id.to_inflate).setVisibility(View.GONE);
            // Any exception while hiding the containers also skips the interstitial, because both
            // sit in the same try block.
            show_inters_new();
        } catch (Exception e) { }

        // Clearing "curr_page" makes the next Back finish the activity; "on_dismiss" is only
        // cleared here, and its value is not used otherwise.
        sp.edit().putString("curr_page", "").commit();
        String stringToDo = sp.getString("on_dismiss","");
        if(stringToDo.length() > 0){
            sp.edit().putString("on_dismiss","").commit();
        }
    }



    /**
     * Any running view Animation is cancelled first; when none exists the null pointer exception
     * is caught. The width then animates from the measured width to finalWidth over 250 ms, with
     * LayoutParams rewritten on each frame.
     */
    public static void startAnimationWidth(View view,int finalWidth) {
        try {
            Animation a = view.getAnimation();
            a.cancel();
        }catch (Exception e){}

        ValueAnimator vAnimator = ValueAnimator.ofInt(view.getMeasuredWidth(), finalWidth);
        vAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = val;
                view.setLayoutParams(layoutParams);
            }
        });
        vAnimator.setDuration(250);
        vAnimator.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Only stores the reference, so the lifecycle methods below can pause, resume and destroy it.
     */
    public void setAdview(AdView v) {
        adView = v;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Every ad view that exists is paused before the activity pauses.
        try {
            if (adView != null)adView.pause();
            if (squareAdView != null)squareAdView.pause();
            if (bannerAdView != null)bannerAdView.pause();
        }catch (Exception wtf){wtf.printStackTrace();}
        super.onPause();
    }

    /**
     * "curr_bg" (default 1) picks the drawable named background plus that number, for example
     * background1; the resulting name must exist as a drawable.
     */
    public void change_background() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        int pos = sp.getInt("curr_bg",1);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.relLayoutMain);
        rl.setBackground(getResources().getDrawable(getResources().getIdentifier("background" + pos, "drawable", getPackageName())));
    }

    @Override
    protected void onResume() {
        // Resumes the ad views that exist before the list is reloaded.
        try{
            if (adView != null)  adView.resume();
            if (squareAdView != null) squareAdView.resume();
            if (bannerAdView != null) bannerAdView.resume();
            // The local list is reloaded from the database on every resume; a friend's list stays.
            if (type == 0) renewList();
        }catch (Exception wtf){wtf.printStackTrace();}
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Ad views that exist are destroyed with the activity; references are not cleared because
        // the instance is going away.
        if (adView != null) adView.destroy();
        if (squareAdView != null) squareAdView.destroy();
        if (bannerAdView != null) bannerAdView.destroy();

        super.onDestroy();
    }

    /**
     * A "curr_page" containing "dialog", set by showDream, editDream and editMeaning, means a
     * panel is open, so Back closes it; otherwise Back finishes the activity.
     */
    public void execute_onback() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        String string = sp.getString("curr_page", "");
        boolean dialog = string.contains("dialog");
        if (dialog) {
            hideDialog();
        } else {
                finish();
        }
    }


    /**
     * Lets the system choose the orientation again after lockOrientation.
     */
    public static void unlockOrientation(Activity activity){
        try{
            activity.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }catch (Exception e){}
    }
    /**
     * Requests fixed portrait or landscape to match the current configuration; any other
     * orientation value leaves the requested orientation unchanged.
     */
    public static void lockOrientation(Activity activity){
        try{
            int orientation = activity.getResources().getConfiguration().orientation;

            switch (orientation) {

                case Configuration.ORIENTATION_PORTRAIT:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
            }
        }catch (Exception e){}
    }
    /**
     * Starts an interstitial load unless the last failure was within 25 seconds; the result
     * arrives later in the callback, so mInterstitialAd is not set when this returns.
     */
    public void create_inters() {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

            if (Math.abs(sp.getLong("last_adsense_inter_fail", 0) - System.currentTimeMillis()) > (1000 * 25)) {
                AdRequest adRequest = new AdRequest.Builder().build();

                InterstitialAd.load(this,"ca-app-pub-0000000000000000/1111111111", adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                mInterstitialAd = interstitialAd;
                                // Showing, dismissing and failing to show all stamp "inter_shown",
                                // so show_inters_new measures its interval from the latest of
                                // these events.
                                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        super.onAdFailedToShowFullScreenContent(adError);
                                        sp.edit().putLong("inter_shown", System.currentTimeMillis()).commit();
                                        mInterstitialAd = null;
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        sp.edit().putLong("inter_shown", System.currentTimeMillis()).commit();
                                        super.onAdDismissedFullScreenContent();

                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        sp.edit().putLong("inter_shown", System.currentTimeMillis()).commit();
                                        super.onAdShowedFullScreenContent();
                                        // The shown ad is dropped here, so the next
                                        // show_inters_new call starts a fresh load.
                                        mInterstitialAd = null;
                                    }
                                });
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                // A failed load is recorded for the 25-second back-off, and a
                                // Unity Ads interstitial is preloaded as the fallback.
                                mInterstitialAd = null;
                                sp.edit().putBoolean("adsense_inter_failed", true).commit();
                                sp.edit().putLong("last_adsense_inter_fail", System.currentTimeMillis()).commit();
                                load_unity_inters(activity);
                            }
                        });
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Shows an interstitial at most once per "inters_interval" and only after "first_inter" has
     * passed since "app_opened2"; nothing happens while ad-free is active.
     */
    public void show_inters_new() {
        if (MainActivity.isAdFreeActive(activity)) return;
        // A load started here finishes later, so this same call still falls back to Unity Ads if
        // nothing was loaded before.
        if (mInterstitialAd == null) create_inters();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        long first_inter;
        long last_app_opened;
        try {
            // getLong throws ClassCastException when a key holds a value of another type; in that
            // case "app_opened2" is reset to now and no ad is shown.
            last_app_opened = Math.abs(sp.getLong("app_opened2", 0) - System.currentTimeMillis());
            first_inter =  sp.getLong("first_inter", 1000 * 60 * 3);
        } catch (Exception x) {
            sp.edit().putLong("app_opened2", System.currentTimeMillis()).commit();
            x.printStackTrace();
            return;
        }

        // With the default of 3 minutes (180,000 ms), an app opened 2 minutes ago gets no ad; when
        // "app_opened2" was never written, the gap is the whole current time, so this check
        // passes.
        if (last_app_opened < first_inter) {
            return;
        }
        // With the default interval of 5 minutes (300,000 ms), a last ad 6 minutes ago allows
        // another one, while 4 minutes ago does not.
        if (Math.abs(sp.getLong("inter_shown", 0) - System.currentTimeMillis()) >
                sp.getLong("inters_interval", 1000 * 60 * 5)) {
            try {
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(activity);
                } else
                    show_inters_unity(activity);
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
    }

    /**
     * Shows the message in a real Dialog with the title row hidden; the close icon or a touch
     * outside dismisses it.
     */
    public void showMessage(String message) {
        final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.custom_dialog_info);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitleSettings);
        dialogTitle.setText(activity.getResources().getString(R.string.info));
        dialogTitle.setTypeface(typeface);

        LinearLayout ll = dialog.findViewById(R.id.layout_title);
        ll.setVisibility(View.GONE);

        TextView edText = (TextView) dialog.findViewById(R.id.editTextBody);
        edText.setText(message);
        edText.setTypeface(typeface);

        ImageView close = dialog.findViewById(R.id.close_dialog);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (dialog != null)
                        dialog.dismiss();
                } catch (Exception x) {
                    x.printStackTrace();
                }

            }
        });

        dialog.show();
    }
    /**
     * Opens the read-only panel for a dream and sets "curr_page" so Back closes it; the analyse
     * button appears only when the dream has no meaning yet.
     */
    public void showDream(Dream d) {
        final View dialog = createDialog("custom_dialog_view_dream", activity);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        sp.edit().putString("curr_page", "dialog").commit();
        TextView dialogDreamTitle = (TextView) dialog.findViewById(R.id.dialogDreamTitle);
        dialogDreamTitle.setTypeface(typeface);
        dialogDreamTitle.setText(UtilDuhnn.capitalizeFirst(String.valueOf(d.getTitle())));
        ImageView icon_hint = dialog.findViewById(R.id.icon_hint);
        icon_hint.setImageDrawable(activity.getResources().getDrawable(R.drawable.dream_ico2));
        TextView dialogDreamBody = (TextView) dialog.findViewById(R.id.dialogDreamBody);
        dialogDreamBody.setTypeface(typeface);
        dialogDreamBody.setText(UtilDuhnn.capitalizeFirst(String.valueOf(d.getBody())));
        TextView title_dialog = (TextView) dialog.findViewById(R.id.dialog_title);
        title_dialog.setTypeface(typeface);

        ImageView close_dialog = dialog.findViewById(R.id.close_dialog);
        if(close_dialog != null){
            close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideDialog();
                }
            });
        }

        LinearLayout buttonDreamAnalyse = dialog.findViewById(R.id.layout_analyse);

        String mean = d.getMeaning();
        // A stored meaning is shown in its own section and hides the analyse button, so analysis
        // can only be requested for dreams without a meaning.
        if (mean != null && mean.length() > 0) {
            LinearLayout layout_mean = dialog.findViewById(R.id.layout_mean);
            layout_mean.setVisibility(View.VISIBLE);
            TextView mean_title = (TextView) dialog.findViewById(R.id.dialogDreamMeaningTitle);
            mean_title.setTypeface(typeface);
            TextView dialogDreamMeaning = (TextView) dialog.findViewById(R.id.dialogDreamMeaning);
            dialogDreamMeaning.setTypeface(typeface);
            dialogDreamMeaning.setText(UtilDuhnn.capitalizeFirst(d.getMeaning()));
            buttonDreamAnalyse.setVisibility(View.GONE);
        } else {
            buttonDreamAnalyse.setVisibility(View.VISIBLE);
            TextView buttonA = (TextView) dialog.findViewById(R.id.button_analyse);
            buttonA.setTypeface(typeface);
            buttonDreamAnalyse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    check_last_flag();
                    // The counter and its limit come from preferences; "max_analyse_hour" defaults
                    // to 5.
                    int analysed = sp.getInt("amount_analyse", 0);
                    int max_analyse = sp.getInt("max_analyse_hour", 5);
                    long total_wait = 60 * 60 * 1000;
                    // The hourly analysis counter restarts once the last analysis is over an hour old
                    boolean reset = Math.abs(sp.getLong("last_dream_phrase", 0) - System.currentTimeMillis()) > total_wait;
                    if (reset) {
                        analysed = 0;
                        sp.edit().putInt("amount_analyse", analysed).commit();
                    }

                    // Where isValidCountry holds and ad-free is not active, a full hour must pass
                    // after the last analysis; for example, a last analysis 20 minutes ago gives a
                    // wait of 40 minutes, shown as "40m ".
                    if(UtilDuhnn.isValidCountry(activity)&& Math.abs(sp.getLong("last_dream_phrase", 0) - System.currentTimeMillis()) < total_wait &&!MainActivity.isAdFreeActive(activity)){
                        long wait_time = Math.abs(sp.getLong("last_dream_phrase", 0) - System.currentTimeMillis()) ;
                        wait_time = total_wait - wait_time;
                        String mess = getResources().getString(R.string.wait_analyse)+"\n\n"+getResources().getString(R.string.time_wait) +" "+convertDate2(wait_time);
                        showMessage(mess);
                        return;
                    }
                    // Refuses analysis while the flag count is above MAX_FLAGS, for example with a
                    // count of 4 against the limit of 3.
                    if (sp.getInt("flagged_user_count",0 )>MAX_FLAGS){
                        showMessage(getResources().getString(R.string.invalid_requests));
                        return;
                    }

                    // The hourly limit is max_analyse when isValidCountry holds or ad-free is
                    // active, and half of it otherwise, using integer division: the default 5
                    // gives 2.
                    if(analysed >= (UtilDuhnn.isValidCountry(activity)||MainActivity.isAdFreeActive(activity)?max_analyse:max_analyse/2)) {
                        long wait_time = Math.abs(sp.getLong("last_dream_phrase", 0) - System.currentTimeMillis()) ;
                        wait_time = total_wait - wait_time;
                        String mess = getResources().getString(R.string.wait_analyse2);
                        if(!UtilDuhnn.isValidCountry(activity))mess = getResources().getString(R.string.wait_analyse3);
                        mess+=" "+convertDate2(wait_time);

                        showMessage(mess);
                        return;
                    }

                    // The request goes to CheckMeaning with the "dream" tag; this method only
                    // reads "last_dream_phrase" and "amount_analyse" (besides the hourly reset)
                    // and does not record the new request.
                    if (CallPhpServer.isOnline(activity)) {
                        new AsynkTasks.CheckMeaning(activity, "dream", d).execute();
                    } else {
                        showMessage(getResources().getString(R.string.checkConex));
                    }
                }
            });
        }
        TextView txtTime = (TextView) dialog.findViewById(R.id.dream_time);
        txtTime.setTypeface(typeface);
        txtTime.setText(d.getDate());
    }
    /**
     * Formats a duration in ms as minutes and seconds, for example 125000 gives "2m 5s", 120000
     * gives "2m " and 45000 gives "45s".
     */
    public static String convertDate2(long millis) {
        // Seconds are what remains after the whole minutes, for example 125000 ms gives 2 minutes
        // and 5 seconds.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));
        if (minutes == 0) {

            return String.valueOf(seconds).replaceFirst("^0+(?!$)", "") + "s";

        } else {

            String minutes_string = String.valueOf(minutes);
            // remove leading zeros
            minutes_string = minutes_string.replaceFirst("^0+(?!$)", "") + "m ";
            String seconds_string = String.valueOf(seconds);
            seconds_string = seconds_string.replaceFirst("^0+(?!$)", "") + "s";
            String time = minutes_string + seconds_string;
            if(seconds == 0)
                return minutes_string;
            return time;

        }

    }
    /**
     * Rebinds the full local list from the database and sets type 0; since onResume calls it for
     * the local view, an earlier search result is replaced by the full list on the next resume.
     */
    public void renewList() {
        if (dbHandler == null)
            dbHandler = new DbHandler(this);
        dreams = dbHandler.getAllDreams();
        adapter = new CustomAdapter(this, dreams, 0);
        ListView listview = (ListView) findViewById(R.id.listViewMain);
        listview.setAdapter(adapter);
        type = 0;
    }
    /**
     * Fallback interstitial: shows the Unity Ads placement when the "unit_ad_loaded" flag is set,
     * otherwise only starts a load for next time; nothing happens while ad-free is active or
     * offline.
     */
    public void show_inters_unity(Activity activity) {
        try{
            SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(activity);
            if(MainActivity.isAdFreeActive(activity)||!CallPhpServer.isOnline(activity)) return;
            boolean ad_loaded = sp.getBoolean("unit_ad_loaded", false);
            if(ad_loaded){

                UnityAds.show(activity, placement_inters_unity, new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                    @Override
                    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                        Log.e("UnityAdsExample", "Unity Ads failed to show ad for " + placementId + " with error: [" + error + "] " + message);
                        // A failed show clears the flag, so the next call starts a new load
                        // instead of trying to show again.
                        sp.edit().putBoolean("unit_ad_loaded", false).commit();
                    }

                    @Override
                    public void onUnityAdsShowStart(String placementId) {
                        // Stamps "inter_shown" like the other interstitial path, clears the loaded
                        // flag and preloads the next ad at once.
                        sp.edit().putLong("inter_shown",System.currentTimeMillis()).commit();
                        sp.edit().putBoolean("unit_ad_loaded", false).commit();
                        sp.edit().putBoolean("video_opened", false).commit();
                        load_unity_inters(activity);
                        Log.v("UnityAdsExample", "onUnityAdsShowStart: " + placementId);
                    }

                    @Override
                    public void onUnityAdsShowClick(String placementId) {
                        Log.v("UnityAdsExample", "onUnityAdsShowClick: " + placementId);
                    }

                    @Override
                    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                        Log.v("UnityAdsExample", "onUnityAdsShowComplete: " + placementId);
                    }
                });
            }else{
                load_unity_inters(activity);
            }
        }
        catch (Exception x){x.printStackTrace();}
    }
    /**
     * Placement id used for both the Unity Ads load and show calls.
     */
    static String placement_inters_unity = "video";
    /**
     * Starts a Unity Ads load only while the preference flag says nothing is loaded; success sets
     * the flag, and a failure is only logged, so a later call tries again.
     */
    public static void load_unity_inters(Activity activity){
        SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(activity);

        boolean loaded = sp.getBoolean("unit_ad_loaded", false);
        if(!loaded){
            IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String placementId) {
                    sp.edit().putBoolean("unit_ad_loaded", true).commit();
                }

                @Override
                public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                    // Log the error.
                    Log.e("UnityAdsExample", "Unity Ads failed to load ad for " + placementId + " with error: [" + error + "] " + message);
                }
            };
            UnityAds.load(placement_inters_unity, loadListener);
        }
    }
    /**
     * Puts a rectangle banner in a list row's container, under the same conditions as
     * loadBannerAd. Only the latest one is kept in squareAdView.
     */
    public void load_square_ad(Activity activity, LinearLayout linear) {
        // Same gates as the bottom banner: no ad when ad-free is active, when offline or from 5
        // recorded clicks on.
        if (MainActivity.isAdFreeActive(activity) || !CallPhpServer.isOnline(activity)
                || MainActivity.getUserClicks(activity) >= 5) return;
        squareAdView = new AdView(activity);
        squareAdView.setAdUnitId(AsynkTasks.adUnitBanner);
        squareAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        squareAdView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                MainActivity.addUserClick(activity);
                destroySquareAd();
            }
        });
        // Unlike the bottom banner, this view is added to the container before it loads and is not
        // hidden while loading.
        linear.addView(squareAdView);
        squareAdView.loadAd(new AdRequest.Builder().build());
    }
}
