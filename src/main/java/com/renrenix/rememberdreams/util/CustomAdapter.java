/*
 * Builds one row per dream for a ListDreams screen. Each row is a freshly inflated layout showing
 * the title, cropped and capitalized, and the date, both in a font loaded from the assets. Taps on
 * a row call the activity's showDream, editDream, editMeaning and load_square_ad methods. When
 * type is 0, the row also has delete and make-public dialogs: they write through a DbHandler,
 * change the dreams list in place, hand it back to the activity with setNewList and refresh the
 * adapter. Any other type hides those action icons. The dreams field is the same list object given
 * to the ArrayAdapter parent, so removing from it changes the row count the parent reports.
 */
package com.renrenix.rememberdreams.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrenix.rememberdreams.ListDreams;
import com.renrenix.rememberdreams.MainActivity;
import com.renrenix.rememberdreams.R;
import com.renrenix.rememberdreams.localDB.DbHandler;
import com.renrenix.rememberdreams.localDB.Dream;

import java.util.ArrayList;
import java.util.Random;

public class CustomAdapter extends ArrayAdapter<Dream> {
    /**
     * Every click handler casts this to ListDreams, so the adapter must be built with a ListDreams
     * activity or the first tap throws a ClassCastException.
     */
    private final Activity activity;
    LayoutInflater inflater;
    /**
     * The empty list is replaced in the constructor by the caller's list, which is also the parent
     * adapter's list.
     */
    private ArrayList<Dream> dreams = new ArrayList<>();
    private int width;
    /**
     * tf is loaded once per adapter and applied to every row text and dialog text.
     */
    private Typeface tf, typeface;
    private int selectedView = -1;
    String tag = MainActivity.tag;
    boolean ad_placed = false;
    SharedPreferences sp;
    int selected_pos = 1;
    /**
     * 0 turns on the delete, make-public, edit and meaning actions; any other value hides them
     * along with share.
     */
    int type;



    /**
     * createFromAsset throws if dream.ttf is missing from the assets, so construction fails
     * instead of falling back to a default font.
     */
    public CustomAdapter(Activity activity, ArrayList<Dream> keys, int type) {
        super(activity, R.layout.list_image, keys);
        this.activity = activity;
        this.dreams = keys;
        tf = Typeface.createFromAsset(activity.getAssets(), "dream.ttf");
        typeface = tf;
        sp = PreferenceManager.getDefaultSharedPreferences(activity);
        this.type = type;
        // nextInt(100) returns 0 to 99, so the check below is true for 15 of the 100 values, about
        // 15 percent of adapters, and is also true whenever isOnline reports no connection.
        Random rand = new Random();
        // sometimes, or when offline, mark the ad as already placed
        if(rand.nextInt(100) < 15 || !CallPhpServer.isOnline(activity)) {
            ad_placed = true;
        }
    }


    public View getView(final int position, View view, ViewGroup parent) {
        //inflate layout
        inflater = activity.getLayoutInflater();
        // The recycled view argument is ignored, so every call builds a new row and new listeners.
        // Nothing set on an earlier row carries over.
        View rowView = inflater.inflate(R.layout.list_image, null);
        rowView.setBackgroundColor(Color.WHITE);
        Dream dream;

        // If the list has shrunk since the ListView last counted it, get throws and the method
        // returns null, as it also does for a null element.
        try {
            dream = dreams.get(position);
            if(dream == null) return null;
        } catch(Exception e) {
            return null;
        }

        //set title
        TextView textTitle = (TextView) rowView.findViewById(R.id.listTV);
        textTitle.setTextColor(Color.BLACK); // set text color
        String title = dreams.get(position).getTitle();
        // For example, a 60-character title becomes its first 50 characters plus "...", 53 in all;
        // a title of exactly 50 stays whole.
        int crop_length = 50;
        // crop title a bit
        if(title.length() > crop_length) title = title.substring(0, crop_length) + "...";
        // capitalizeFirst only upper-cases titles longer than one character.
        textTitle.setText(UtilDuhnn.capitalizeFirst(title));
        textTitle.setTypeface(tf);

        // show the dream by clicking the row
        rowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ListDreams) activity).showDream(dreams.get(position));
            }
        });

        //set date
        TextView textDate = (TextView) rowView.findViewById(R.id.listTV2);
        textDate.setTextColor(Color.GRAY); // set text color
        textDate.setText(dreams.get(position).getDate());
        textDate.setTypeface(tf);
        textDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ListDreams) activity).showDream(dreams.get(position));
            }
        });
        // don't show view icon
        rowView.findViewById(R.id.listImgView).setVisibility(View.GONE);
        rowView.findViewById(R.id.listImgView).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ListDreams) activity).showDream(dreams.get(position));
            }
        });

        // share btn
        ImageView flagImgShare = (ImageView) rowView.findViewById(R.id.listImgShare);
        flagImgShare.setOnClickListener(new OnClickListener() {
            // pos is a copy of position; both are final, so the handler reads the same index
            // either way.
            final int pos = position;
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the title, a blank line, the body, then " - " and the viewdIn
                // string.
                sendIntent.putExtra(Intent.EXTRA_TEXT, dreams.get(pos).getTitle() + "\n\n" + dreams.get(pos).getBody() + " - " + activity.getResources().getString(R.string.viewdIn));
                sendIntent.setType("text/plain");
                // The chooser lets the user pick the receiving app each time instead of one
                // default.
                activity.startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        });

        if(type == 0) {
            // delete dream
            ImageView flagImgDel = (ImageView) rowView.findViewById(R.id.listImgDel);
            flagImgDel.setOnClickListener(new OnClickListener() {
                final int pos = position;
                @Override
                public void onClick(View view) {
                    // The make-public dialog below reuses this same layout, only changing its
                    // texts and icon.
                    final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
                    dialog.setContentView(R.layout.custom_dialog_del_dream);
                    dialog.setCanceledOnTouchOutside(true);
                    // Hides the status and navigation bars while the dialog is shown.
                    dialog.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    // custom title
                    TextView textDeleteTitle = (TextView) dialog.findViewById(R.id.dialogDeleteTitle);
                    textDeleteTitle.setTypeface(tf);
                    ImageView trashImg = (ImageView) dialog.findViewById(R.id.icon_hint);
                    trashImg.setImageDrawable(activity.getResources().getDrawable(R.drawable.trash));
                    trashImg.setVisibility(View.VISIBLE);
                    TextView textDelAreYouSure = (TextView) dialog.findViewById(R.id.dialogDeleteAreYouSure);
                    textDelAreYouSure.setTypeface(tf);

                    Button dialogOKButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    dialogOKButton.setTypeface(tf);
                    // if button is clicked, close the custom dialog
                    dialogOKButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // also remove dream from local db
                            Dream d = dreams.get(pos);
                            DbHandler db = new DbHandler(activity);
                            // The dream is marked 2 before deleteDream is called, so the handler
                            // gets the object already in its deleted state.
                            d.setUploaded(2); // 2 for deleted
                            db.deleteDream(d);
                            // delete at position
                            dreams.remove(pos);
                            showCustomToast(activity.getLayoutInflater(), activity.getResources().getString(R.string.dreamDeleted));
                            Log.d(MainActivity.tag, "Dream deleted");
                            dialog.dismiss();

                            // update the list
                            ((ListDreams)activity).setNewList(dreams);
                            // The ListView then calls getView again, so rows are rebuilt with
                            // their new indices and handlers.
                            notifyDataSetChanged();
                        }
                    });

                    Button dialogCancelButton = (Button) dialog.findViewById(R.id.dialogButtonCancel);
                    dialogCancelButton.setTypeface(tf);
                    // if button is clicked, close the custom dialog
                    dialogCancelButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });

            // make a dream public
            ImageView flagImgMakePublic = (ImageView) rowView.findViewById(R.id.listImgMakePublic);
            // The icon is hidden before the share state is checked, so it is hidden in both
            // branches.
            flagImgMakePublic.setVisibility(View.GONE); // don't show icon
            // 0 means not shared; any other value takes the else branch.
            if(dreams.get(position).getShareDream() == 0) {
                // 0 is not shared -> set functionality
                flagImgMakePublic.setOnClickListener(new OnClickListener() {
                    final int pos = position;

                    @Override
                    public void onClick(View view) {
                        final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
                        dialog.setContentView(R.layout.custom_dialog_del_dream);
                        dialog.setCanceledOnTouchOutside(true);
                        // custom title
                        ImageView trashImg = (ImageView) dialog.findViewById(R.id.icon_hint);
                        trashImg.setImageDrawable(activity.getResources().getDrawable(R.drawable.world_clean));
                        trashImg.setVisibility(View.VISIBLE);
                        TextView textDeleteTitle = (TextView) dialog.findViewById(R.id.dialogDeleteTitle);
                        textDeleteTitle.setText(activity.getResources().getString(R.string.makeDreamPublic));
                        textDeleteTitle.setTypeface(tf);
                        TextView textDelAreYouSure = (TextView) dialog.findViewById(R.id.dialogDeleteAreYouSure);
                        textDelAreYouSure.setText(activity.getResources().getString(R.string.makeDreamPublicSure));
                        textDelAreYouSure.setTypeface(tf);

                        Button dialogOKButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                        dialogOKButton.setTypeface(tf);
                        // if button is clicked, close the custom dialog
                        dialogOKButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DbHandler db = new DbHandler(activity);
                                Dream d = dreams.get(pos);
                                // The flag is set on the in-memory object first, so updateDream
                                // writes it and the list shows it on refresh.
                                d.setShareDream(1);
                                db.updateDream(d);
                                showCustomToast(activity.getLayoutInflater(), activity.getResources().getString(R.string.dreamNowPublic));
                                Log.d(MainActivity.tag, "Dream updated");
                                dialog.dismiss();

                                // update the list
                                ((ListDreams)activity).setNewList(dreams);
                                notifyDataSetChanged();
                            }
                        });

                        Button dialogCancelButton = (Button) dialog.findViewById(R.id.dialogButtonCancel);
                        dialogCancelButton.setTypeface(tf);
                        // if button is clicked, close the custom dialog
                        dialogCancelButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });
            } else {
                // == 1 is shared -> hide and display correct image
                flagImgMakePublic.setVisibility(View.GONE);
                // The icon is swapped for world2, and its tap only shows a toast, since the dream
                // is already public.
                flagImgMakePublic.setImageResource(R.drawable.world2);
                flagImgMakePublic.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showCustomToast(activity.getLayoutInflater(), activity.getResources().getString(R.string.dreamIsPublic));
                    }
                });
            }

            // edit dream
            ImageView flagImgEdit = (ImageView) rowView.findViewById(R.id.listImgEdit);
            flagImgEdit.setOnClickListener(new OnClickListener() {
                final int pos = position;
                @Override
                public void onClick(View view) {
                    ((ListDreams)activity).editDream(dreams.get(pos));
                }
            });

            // mean dream
            ImageView flagImgMean = (ImageView) rowView.findViewById(R.id.listImgMean);
            flagImgMean.setOnClickListener(new OnClickListener() {
                final int pos = position;
                @Override
                public void onClick(View view) {
                    ((ListDreams)activity).editMeaning(dreams.get(pos));
                }
            });
        } else {
            // don't show edit, delete, public, share and meaning icons
            rowView.findViewById(R.id.listImgDel).setVisibility(View.GONE);
            rowView.findViewById(R.id.listImgMakePublic).setVisibility(View.GONE);
            rowView.findViewById(R.id.listImgEdit).setVisibility(View.GONE);
            rowView.findViewById(R.id.listImgShare).setVisibility(View.GONE);
            rowView.findViewById(R.id.listImgMean).setVisibility(View.GONE);
        }

        // Ads load at positions 2, 10, 20, 30 and so on; position 0 passes 0 % 10 == 0, but the
        // check position > 0 excludes it. For 25 rows, ads go at 2, 10 and 20, and they load again
        // each time such a row is rebuilt.
        if((position == 2 || position%10 == 0) && position > 0) {
            // load ad
            LinearLayout adContainer = (LinearLayout) rowView.findViewById(R.id.ad_container);
            ((ListDreams)activity).load_square_ad(activity, adContainer);
        }

        return rowView;
    }

    /** SHOW CUSTOM TOAST **/
    private void showCustomToast(LayoutInflater inflater, String mytext) {
        // The inflater argument is not used; MainActivity builds the toast from the activity.
        MainActivity.showCustomToast(mytext, activity);
    }

    /**
     * For a different list, clear empties the parent's list, which is the same object as dreams,
     * and addAll copies the new elements into it. dreams keeps its identity, so later changes to
     * keys do not reach the adapter. For the same list, clearing first would empty it before the
     * copy, which the identity check avoids.
     */
    public void setNewList(ArrayList<Dream> keys) {
        // setting list object: dreams is the list that the parent adapter counts, so it takes the
        // new rows (the same list needs nothing)
        if (keys != dreams) {
            clear();
            addAll(keys);
        }
        // refresh the list
        notifyDataSetChanged();
    }



}
