/*
 * Runs the app's start screen. onCreate stores the open time and a uid made once in the default
 * shared preferences, then wires six tap targets to in-screen dialogs or other screens. When
 * online, it queues user registration, a user-id lookup, a dream upload and an ad check as
 * background tasks. Every dialog here comes from openDialog, which routes its close icon to
 * dismissDialog. dismissDialog hides the dialog layer and shows the interstitial held by
 * create_inters, then clears it so a loaded ad shows at most once. The static helpers for
 * preferences, dates, toasts and message dialogs take an Activity, and instance overloads pass
 * this.
 */
package com.renrenix.rememberdreams;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.renrenix.rememberdreams.localDB.DbHandler;
import com.renrenix.rememberdreams.localDB.Dream;
import com.renrenix.rememberdreams.localDB.Friend;
import com.renrenix.rememberdreams.util.AdapterFriends;
import com.renrenix.rememberdreams.util.AsynkTasks;
import com.renrenix.rememberdreams.util.CallPhpServer;
import com.renrenix.rememberdreams.util.UtilDuhnn;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Start screen: add a dream, open the dream list, the friends list, the user name, the cloud
 * backup and the dream guide. Its dialogs open inside the screen through ListDreams.createDialog
 * and close with dismissDialog, which shows the interstitial that create_inters preloaded.
 */
public class MainActivity extends AppCompatActivity {

    public static final String tag = "com.renrenix.rdreams";
    /**
     * Set only by create_inters' load callback. A failed load or dismissDialog's show clears it,
     * and null means there is nothing to show.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Loaded from the dream.ttf asset in onCreate and applied to the title here and to the user
     * name by updateUsername.
     */
    Typeface typeface;
    /**
     * Assigned in onCreate before anything reads it, including the runnables queued below and
     * updateUsername.
     */
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        typeface = Typeface.createFromAsset(getAssets(), "dream.ttf");
        ((TextView) findViewById(R.id.title_activity)).setTypeface(typeface);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // ListDreams.show_inters_new counts its first_inter wait from this time.
        sp.edit().putLong("app_opened2", System.currentTimeMillis()).commit();
        // The uid is generated only when none is stored, so later starts keep it. commit writes
        // synchronously, unlike apply.
        if (sp.getString("uid", "").isEmpty())
            sp.edit().putString("uid", UtilDuhnn.md5(UUID.randomUUID().toString())).commit();
        // Shows the stored name, or a blank until one has been saved.
        updateUsername();

        findViewById(R.id.layout_add_dream).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDream();
            }
        });
        findViewById(R.id.layout_mydreams).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ListDreams.class));
            }
        });
        findViewById(R.id.layout_worlddreams).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFriends();
            }
        });
        findViewById(R.id.user_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeName();
            }
        });
        findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCloud();
            }
        });
        findViewById(R.id.buttonGuide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guide lookup runs only online; offline, checkOnline shows the connection
                // message instead.
                if (checkOnline()) new AsynkTasks.CheckMeaning(MainActivity.this, "guide", null).execute();
            }
        });

        // Offline, all four network steps are skipped, while create_inters below still runs either
        // way.
        if (CallPhpServer.isOnline(this)) {
            // Skipped once the usersaved flag is true.
            if (!sp.getBoolean("usersaved", false)) new AsynkTasks.insertNewUser(this).execute();
            // The serial executor runs this after insertNewUser, and before the upload that needs
            // the user id.
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // The preference key is itself passed through CallPhpServer.encrypt. The
                    // lookup runs only when nothing is stored under that encrypted key.
                    if (sp.getString(CallPhpServer.encrypt("user_id"), "").isEmpty())
                        new CallPhpServer(MainActivity.this).getUserId();
                }
            });
            new AsynkTasks.uploadDreams(this).execute();
            new AsynkTasks.CheckAds(this).execute();
        }
        create_inters();
    }

    /**
     * Reads the ads_removed flag that removeAds and activateAds write, which is false when unset.
     */
    public static boolean isAdFreeActive(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("ads_removed", false);
    }

    public void removeAds() {
        sp.edit().putBoolean("ads_removed", true).commit();
    }

    public void activateAds() {
        sp.edit().putBoolean("ads_removed", false).commit();
    }

    /** How many ads the user has opened; the banners stop at 5. */
    public static int getUserClicks(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getInt("user_clicks", 0);
    }

    /**
     * Adds one to user_clicks, counting from 0 when unset; ListDreamsTest expects banners gone at
     * 5.
     */
    public static void addUserClick(Activity activity) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        sp.edit().putInt("user_clicks", sp.getInt("user_clicks", 0) + 1).commit();
    }

    /**
     * Formats the current time as dd/MM/yyyy HH:mm with 24-hour hours. The add and edit dialogs
     * use it as the title when the title is left empty.
     */
    public static String getDate() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date());
    }

    public static void showCustomToast(String message, Activity activity) {
        // Builds a short toast around the custom toast layout instead of the default toast view,
        // with the message placed in textToast.
        View layout = activity.getLayoutInflater().inflate(R.layout.toast_layout,
                (ViewGroup) activity.findViewById(R.id.toast_layout_root));
        ((TextView) layout.findViewById(R.id.textToast)).setText(message);
        Toast toast = new Toast(activity);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    public void showCustomToast(String message) {
        showCustomToast(message, this);
    }

    public static void showMessage(Activity activity, String message) {
        // Full-height info dialog with its title row hidden and the message in editTextBody. It
        // closes from the close icon or a tap outside.
        final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.custom_dialog_info);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.layout_title).setVisibility(View.GONE);
        ((TextView) dialog.findViewById(R.id.editTextBody)).setText(message);
        dialog.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showMessage(String message) {
        showMessage(this, message);
    }

    /** Shows the connection message and returns false when offline. */
    boolean checkOnline() {
        if (CallPhpServer.isOnline(this)) return true;
        showMessage(getResources().getString(R.string.checkConex));
        return false;
    }

    /** Preloads an interstitial for dismissDialog, as ListDreams.createDialog asks. */
    public void create_inters() {
        // Returns at once while an ad is held or ads are removed, so a held ad is never replaced.
        if (mInterstitialAd != null || isAdFreeActive(this)) return;
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/1111111111", new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // After a failed load, dismissDialog only hides the dialog.
                        mInterstitialAd = null;
                    }
                });
    }

    public void dismissDialog() {
        // The dialog layer is hidden first, whether or not an ad follows.
        findViewById(R.id.layout_dialog).setVisibility(View.GONE);
        // Ads-free is checked again at show time, so an ad preloaded before removeAds is not
        // shown.
        if (mInterstitialAd != null && !isAdFreeActive(this)) {
            mInterstitialAd.show(this);
            // Clearing the field lets the next create_inters call load a fresh ad.
            mInterstitialAd = null;
        }
    }

    /** Opens one of this screen's dialogs, with its close icon wired to dismissDialog. */
    View openDialog(String layout) {
        // The returned view is the dialog's root inside this screen, and callers look up their
        // fields in it.
        View dialog = ListDreams.createDialog(layout, this);
        dialog.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        return dialog;
    }

    /** Shows the user name; CallPhpServer.getUserId calls it from a background thread. */
    public void updateUsername() {
        // runOnUiThread runs at once on the UI thread, as in onCreate, and otherwise posts the
        // runnable there, since it touches views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String name = sp.getString(CallPhpServer.encrypt("user_name"), "");
                TextView user_name = findViewById(R.id.user_name);
                // The name is stored encrypted under an encrypted key. An empty value shows as
                // blank and is never passed to decrypt.
                user_name.setText(name.isEmpty() ? "" : CallPhpServer.decrypt(name));
                user_name.setTypeface(typeface);
            }
        });
    }

    void showAddDream() {
        View dialog = openDialog("custom_dialog_settings");
        ((TextView) dialog.findViewById(R.id.dialogTitleSettings)).setText(getResources().getString(R.string.addNewDream));
        // The add dialog has no cancel button, so it closes only by the close icon or a save.
        dialog.findViewById(R.id.dialogButtonCancel).setVisibility(View.GONE);
        final EditText edTitle = dialog.findViewById(R.id.edtextTitle);
        final EditText edText = dialog.findViewById(R.id.editTextBody);
        dialog.findViewById(R.id.linear_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String body = edText.getText().toString();
                String title = edTitle.getText().toString();
                // Only an exactly empty body is refused, so a body of spaces passes; the dialog
                // stays open after the toast.
                if (body.isEmpty()) {
                    showCustomToast(getResources().getString(R.string.dreamCantBeBlank));
                    return;
                }
                // An empty title becomes the current date and time, so the title equals the date
                // the dream is stored with, as MainScreenTest checks.
                if (title.isEmpty()) title = getDate();
                Dream dream = new Dream();
                dream.setTitle(title);
                dream.setBody(body);
                // The dream's language is the stored language setting, or en when unset.
                dream.setLang(sp.getString("language", "en"));
                // The new Dream keeps its default dream id uniden when saved.
                new DbHandler(MainActivity.this).addDream(dream);
                // numDreams counts dreams added from this dialog, starting from 0; a refused empty
                // body leaves it unchanged.
                sp.edit().putInt("numDreams", sp.getInt("numDreams", 0) + 1).commit();
                showCustomToast(getResources().getString(R.string.dreamAdded));
                dismissDialog();
            }
        });
    }

    void showFriends() {
        View dialog = openDialog("dialog_friends");
        ListView list = dialog.findViewById(R.id.list_friends);
        // The adapter is filled from the database once, when the dialog opens.
        list.setAdapter(new AdapterFriends(this, new DbHandler(this).getFriends()));
        final EditText name = dialog.findViewById(R.id.new_username);
        dialog.findViewById(R.id.add_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed name is trimmed, and the lookup runs only online.
                if (checkOnline()) new AsynkTasks.FindUsername(MainActivity.this, name.getText().toString().trim()).execute();
            }
        });
    }

    /**
     * Opens ListDreams with typeView 1 and the friend's id and name as extras, while My dreams
     * opens it with no extras.
     */
    public void showFriendDreams(Friend friend) {
        Intent i = new Intent(this, ListDreams.class);
        i.putExtra("typeView", 1);
        i.putExtra("friend_id", friend.user_id);
        i.putExtra("friend_name", friend.name);
        startActivity(i);
    }

    void showChangeName() {
        View dialog = openDialog("dialog_change_name");
        final EditText name = dialog.findViewById(R.id.new_username);
        dialog.findViewById(R.id.dialogButtonOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkOnline()) new AsynkTasks.CheckUserName(MainActivity.this, name.getText().toString().trim()).execute();
            }
        });
    }

    /** Cloud backup: save all dreams, or load or delete the backup of the code typed in. */
    void showCloud() {
        View dialog = openDialog("custom_dialog_threebuttons");
        final EditText code = dialog.findViewById(R.id.edittext_code);
        // Prefills the last stored security code, or nothing when none is stored.
        code.setText(sp.getString("curr_sec_code", ""));
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, the cloud dialog stays open under the connection message.
                if (!checkOnline()) return;
                // Closing first shows any held interstitial before the chosen task starts.
                dismissDialog();
                // Save returns before the typed code is stored, so only load and delete write
                // curr_sec_code.
                if (v.getId() == R.id.dialogButtonfirst) {
                    new AsynkTasks.SaveDreamsCloud(MainActivity.this).execute();
                    return;
                }
                sp.edit().putString("curr_sec_code", code.getText().toString().trim()).commit();
                // Any button other than the first and second, here only the third, deletes.
                if (v.getId() == R.id.dialogButtonsecond) new AsynkTasks.LoadDreamsCloud(MainActivity.this).execute();
                else new AsynkTasks.DeleteDreamsCloud(MainActivity.this).execute();
            }
        };
        dialog.findViewById(R.id.dialogButtonfirst).setOnClickListener(listener);
        dialog.findViewById(R.id.dialogButtonsecond).setOnClickListener(listener);
        dialog.findViewById(R.id.dialogButtonThird).setOnClickListener(listener);
    }

    /**
     * Reports a finished backup with the code from curr_sec_code, which is empty when none is
     * stored.
     */
    public void showCodeDialog() {
        showMessage(getResources().getString(R.string.dreams_have_been_saved) + "\n\n"
                + getResources().getString(R.string.curr_code) + " " + sp.getString("curr_sec_code", ""));
    }

    public void showDialogGuide() {
        String guide = sp.getString("curr_guide_phrase", "");
        // Splits the stored phrase on --- and rejoins it with blank lines, so a---b shows as a, a
        // blank line, then b.
        showMessage(getResources().getString(R.string.dream_guide) + "\n\n" + TextUtils.join("\n\n", guide.split("---")));
    }
}
