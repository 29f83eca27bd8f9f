/*
 * Runs the app's server requests off the UI thread as AsyncTask subclasses. Each one builds a
 * CallPhpServer in doInBackground and handles the reply in onPostExecute on the UI thread. Replies
 * are JSON or plain keyword strings. Handlers then write the default SharedPreferences, update the
 * local DbHandler database, or call back into the host activity. Each task casts that activity to
 * MainActivity or ListDreams, so it must be started from the matching screen. Tasks with a
 * ProgressDialog create it in their constructor, so they must be constructed on the UI thread
 * before execute. parseJsonAI is shared by the two AI tasks; it stores the answer and returns a
 * status code that CheckMeaning turns into a message.
 */
package com.renrenix.rememberdreams.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.renrenix.rememberdreams.ListDreams;
import com.renrenix.rememberdreams.MainActivity;
import com.renrenix.rememberdreams.R;
import com.renrenix.rememberdreams.localDB.DbHandler;
import com.renrenix.rememberdreams.localDB.Dream;
import com.renrenix.rememberdreams.localDB.Friend;

import java.util.ArrayList;

import org.json.JSONObject;

public class AsynkTasks {

    /**
     * Reuses MainActivity's log tag, so log lines from these tasks appear under the same tag as
     * the main screen.
     */
    public static final String tag = MainActivity.tag;
    public static final String adUnitBanner = "ca-app-pub-0000000000000000/0000000000";
    /**
     * One hour in milliseconds (60 × 60 × 1000 = 3,600,000). parseJsonAI compares it with
     * differences of System.currentTimeMillis values.
     */
    public static final long TIME_1_HOUR = 3600000;

    //Register a new user on the server.
    public static class insertNewUser extends AsyncTask<String, Integer, String> {

        Activity activity;

        public insertNewUser(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... arg0) {
            // The server client takes the activity as its context. The call blocks on the
            // background thread, and its reply string becomes the argument of onPostExecute.
            CallPhpServer c = new CallPhpServer(activity);
            String response = c.insertNewUser();
            return response;
        }

        @Override
        protected void onPostExecute(final String result) {
            // A null reply is skipped, and any other reply is only logged; nothing is stored or
            // shown.
            if (result != null) {
                Log.d(tag, result);
            }
        }
    }

    //Upload my dreams to the server.
    public static class uploadDreams extends AsyncTask<String, Integer, String> {

        Activity activity;

        public uploadDreams(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... arg0) {
            CallPhpServer c = new CallPhpServer(activity);
            String response = c.uploadDreams();
            return response;
        }

        @Override
        protected void onPostExecute(final String result) {
            // As with insertNewUser, the upload reply is only logged and no state changes.
            if (result != null) {
                Log.d(tag, result);
            }
        }
    }

    // Fetches an AI answer for the given query type and stores it.
    public static class GetAiAnswer extends AsyncTask<String, Integer, String> {
        Activity activity;
        /**
         * Query type passed both to the server and to parseJsonAI, which branches only on "dream"
         * and "guide".
         */
        String type_query;

        public GetAiAnswer(Activity activity, String type_query) {
            this.activity = activity;
            this.type_query = type_query;
        }

        @Override
        protected String doInBackground(String... arg0) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
            CallPhpServer c = new CallPhpServer(activity);
            // The language comes from the "language" preference, defaulting to "en". No dream is
            // passed, so this task fits query types that need none, such as "guide".
            String response = c.getAiAnswer(settings.getString("language","en"), type_query, null);
            return response;
        }

        @Override
        protected void onPostExecute(final String result) {
            if (result!=null && result.length()>0) {
                // The status code from parseJsonAI is ignored, so a flagged or empty answer
                // produces no visible message here.
                parseJsonAI(result, activity, type_query, null);
            } else {
                // On a null or empty reply the localized error text is only logged, not shown to
                // the user.
                String error = activity.getResources().getString(R.string.error_calling_server);
                Log.d(MainActivity.tag, "Error parsing result: "+error);
            }
        }
    }

    // Shows results from AI analysis in a dream or interpretation guide.
    public static class CheckMeaning extends AsyncTask<String, Integer, String> {
        Activity activity;
        ProgressDialog dialog;
        Dream d;
        String type_query;

        public CheckMeaning(Activity activity,String type_query, Dream d) {
            this.activity = activity;
            this.d = d;
            this.type_query = type_query;
            // The dialog appears as soon as the task object is built, so the constructor must run
            // on the UI thread and before execute.
            dialog = ProgressDialog.show(activity, "",
                    activity.getResources().getString(R.string.connectingServer), true);
            // The dialog is not cancelable; it closes only in onPostExecute, so the user waits for
            // the request to finish.
            dialog.setCancelable(false);
            // Hide navigation and status bars while the dialog is shown
            dialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        @Override
        protected String doInBackground(String... arg0) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
            CallPhpServer c = new CallPhpServer(activity);
            // Same request as GetAiAnswer but with the dream attached; parseJsonAI later writes
            // the answer into this same Dream object.
            String response = c.getAiAnswer(settings.getString("language","en"), type_query, d);

            return response;
        }

        @Override
        protected void onPostExecute(final String result) {
            // Dismissal happens first and inside its own try, so a failure closing the dialog
            // cannot stop the reply from being handled.
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (result!=null && result.length()>0) {
                // When this returns 0 for a dream, parseJsonAI has already saved the meaning to
                // the database and refreshed the list.
                int return_parse = parseJsonAI(result, activity, type_query, d);

                // For "dream", code 1 (empty response) and code 2 (flagged text) show a message.
                // Any other code shows the dream, including the 0 returned when parsing throws,
                // and the activity must be ListDreams. For "guide", the guide dialog opens
                // whatever the code, and the activity must be MainActivity.
                if (type_query.equals("dream")) {
                    if (return_parse==1)
                        ((ListDreams)activity).showMessage(activity.getResources().getString(R.string.error_calling_server));
                    else if (return_parse==2)
                        ((ListDreams)activity).showMessage(activity.getResources().getString(R.string.cannot_be_processed));
                    else
                        ((ListDreams) activity).showDream(d);

                } else if (type_query.equals("guide")) {
                    ((MainActivity) activity).showDialogGuide();
                }
            } else {
                // A null or empty reply shows the server error through the static helper, which
                // works with either activity type.
                showMessage(activity.getResources().getString(R.string.error_calling_server), activity);
            }
        }
    }

    /**
     * Delegates to MainActivity.showMessage, which takes the activity first and the message
     * second.
     */
    public static void showMessage(String msg, Activity activity) {
        MainActivity.showMessage(activity, msg);
    }

    /**
     * Returns 2 when the server flagged the text and 1 when it sent an empty "response". It
     * returns 0 in every other case: success, a missing or nonzero "error", an unknown query type,
     * or any exception thrown while parsing or storing. For "dream" the dream must be non-null and
     * the activity a ListDreams.
     */
    public static int parseJsonAI(String result, Activity activity, String type_query, Dream d) {
        try {
            JSONObject jObject = new JSONObject(result);
            // Only an "error" value of 0 is processed. A missing key or any other value skips all
            // storage and falls through to return 0.
            if (jObject.has("error") && jObject.getInt("error")==0) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);

                // A flagged reply records the time and sets both flagged_user and flagged_conv to
                // 1. The count defaults to 1 when unset, so the first flag stores 2 and the next
                // stores 3.
                if (jObject.has("flagged") && jObject.getInt("flagged") == 1) {
                    settings.edit().putLong("last_flagged", System.currentTimeMillis()).commit();
                    settings.edit().putInt("flagged_user", 1).commit();
                    settings.edit().putInt("flagged_conv", 1).commit();
                    int amount_flagged = settings.getInt("flagged_user_count", 1);
                    settings.edit().putInt("flagged_user_count", amount_flagged + 1).commit();
                    return 2;
                } else {
                    // getString throws when "response" is absent. The catch below swallows that,
                    // so the caller receives 0 rather than 1.
                    String response = jObject.getString("response");
                    if (response!=null && response.length()>0) {
                        if (type_query.equals("dream")) {
                            // The gap is measured against the previous analysis time. Math.abs
                            // keeps it positive, and with nothing stored the default 0 yields a
                            // gap of the whole epoch time, far above one hour.
                            long diff_from_last_analyse = Math.abs(settings.getLong("last_"+type_query+"_phrase", 0) - System.currentTimeMillis());
                            // Example: a previous analysis 20 minutes ago with amount_analyse at 3
                            // stores 4. A previous one 2 hours ago resets the count to 0. An unset
                            // count defaults to 1, so the first analysis inside the window stores
                            // 2.
                            if (diff_from_last_analyse<TIME_1_HOUR) {
                                int analyse_amount = settings.getInt("amount_analyse", 1);
                                analyse_amount++;
                                settings.edit().putInt("amount_analyse", analyse_amount).commit();
                            } else {
                                settings.edit().putInt("amount_analyse", 0).commit();
                            }

                            // The meaning is set on the dream and persisted before renewList runs,
                            // so the refreshed list already contains the new text.
                            d.setMeaning(response);
                            DbHandler db = new DbHandler(activity);
                            db.updateDream(d);
                            ((ListDreams) activity).renewList();

                            // The new timestamp is written only after the gap check above has read
                            // the old one; writing it earlier would make every gap almost zero.
                            settings.edit().putLong("last_"+type_query+"_phrase", System.currentTimeMillis()).commit();
                        } else if (type_query.equals("guide")) {
                            // Guide text is passed through clean_array_items with 0 before it is
                            // saved.
                            response = UtilDuhnn.clean_array_items(response, 0);

                            // The guide text and its time are stored under "curr_guide_phrase" and
                            // "last_guide_phrase", built from the query type; no dream or database
                            // is involved.
                            settings.edit().putString("curr_"+type_query+"_phrase", response).commit();
                            settings.edit().putLong("last_"+type_query+"_phrase", System.currentTimeMillis()).commit();
                        }

                    } else {
                        // Code 1 means the server reported no error but returned an empty answer;
                        // nothing is stored in that case.
                        return 1;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 0 is the result for success and for every path that did not return 1 or 2 earlier.
        return 0;
    }

    //Fetch ad and feature settings from the server.
    public static class CheckAds extends AsyncTask<String, Integer, String> {
        Activity activity;

        public CheckAds(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... arg0) {
            CallPhpServer c = new CallPhpServer(activity);
            String response = c.checkAds();
            return response;
        }

        @Override
        protected void onPostExecute(final String result) {
            if (result!=null) {
                try {
                    // The reply is expected to be a JSON object with an "error" field plus
                    // optional setting fields.
                    JSONObject jObject = new JSONObject(result);
                    if (jObject.has("error")) {
                        if (jObject.getInt("error")==0) {
                            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
                            // Each setting is copied only when its key is present, so absent keys
                            // keep the value from an earlier reply. The first four values are read
                            // as int but stored as long, so readers must use getLong.
                            // not_valid_countries is stored as a string and the rest as int.
                            if (jObject.has("inters_interval"))
                                settings.edit().putLong("inters_interval", jObject.getInt("inters_interval")).commit();
                            if (jObject.has("first_inter"))
                                settings.edit().putLong("first_inter", jObject.getInt("first_inter")).commit();
                            if (jObject.has("reward_interval"))
                                settings.edit().putLong("reward_interval", jObject.getInt("reward_interval")).commit();
                            if (jObject.has("time_throw"))
                                settings.edit().putLong("time_throw", jObject.getInt("time_throw")).commit();
                            if (jObject.has("set_admob_layer"))
                                settings.edit().putInt("set_admob_layer", jObject.getInt("set_admob_layer")).commit();
                            if (jObject.has("show_amazon"))
                                settings.edit().putInt("show_amazon", jObject.getInt("show_amazon")).commit();
                            if (jObject.has("show_subs2"))
                                settings.edit().putInt("show_subs2", jObject.getInt("show_subs2")).commit();
                            if (jObject.has("not_valid_countries"))
                                settings.edit().putString("not_valid_countries", jObject.getString("not_valid_countries")).commit();
                            if (jObject.has("show_fb_ads"))
                                settings.edit().putInt("show_fb_ads", jObject.getInt("show_fb_ads")).commit();
                            if (jObject.has("show_50_unity"))
                                settings.edit().putInt("show_50_unity", jObject.getInt("show_50_unity")).commit();
                            if (jObject.has("show_50_fb"))
                                settings.edit().putInt("show_50_fb", jObject.getInt("show_50_fb")).commit();
                            if (jObject.has("show_unity_first"))
                                settings.edit().putInt("show_unity_first", jObject.getInt("show_unity_first")).commit();
                            if (jObject.has("max_analyse_hour"))
                                settings.edit().putInt("max_analyse_hour", jObject.getInt("max_analyse_hour")).commit();
                            if (jObject.has("show_purchase"))
                                settings.edit().putInt("show_purchase", jObject.getInt("show_purchase")).commit();
                        }

                        // This runs whenever "error" exists, even when it is nonzero. In that case
                        // the country check uses only values stored by earlier replies.
                        UtilDuhnn.checkValidCountry(activity);
                    } else {
                        // A reply without an "error" field is logged and changes no settings.
                        Log.d(tag, "Error fetching json ads");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //Check whether the purchase token already unlocked ad removal.
    public static class checkPToken extends AsyncTask<String, Integer, String> {
        Activity activity;
        String p_token;

        public checkPToken(Activity activity, String p_token) {
            this.activity = activity;
            this.p_token = p_token;
        }

        @Override
        protected String doInBackground(String... arg0) {
            CallPhpServer c = new CallPhpServer(activity);
            // checkPToken, checkPToken2 and checkPToken3 make the same server call; only their
            // reaction to the reply differs.
            String response = c.checkPToken(p_token);
            return response;
        }

        @Override
        protected void onPostExecute(final String result) {
            if (result!=null) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    if (jObject.has("error")) {
                        // An error value of 0 means the server accepted the token. Ads are then
                        // removed through MainActivity, which must host this task.
                        if (jObject.getInt("error")==0) {
                            Log.d(tag, "User already unlocked free ads");
                            ((MainActivity)activity).removeAds();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The raw reply is logged after the try block, so it is logged even when JSON
                // parsing failed.
                Log.d(tag, result);
            }
        }
    }

    //Re-enable ads when the purchase token is no longer valid.
    public static class checkPToken3 extends AsyncTask<String, Integer, String> {
        Activity activity;
        String p_token;

        public checkPToken3(Activity activity, String p_token) {
            this.activity = activity;
            this.p_token = p_token;
        }

        @Override
        protected String doInBackground(String... arg0) {
            CallPhpServer c = new CallPhpServer(activity);
            String response = c.checkPToken(p_token);
            return response;
        }

        @Override
        protected void onPostExecute(final String result) {
            if (result!=null) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    if (jObject.has("error")) {
                        // This is the inverse of checkPToken: any nonzero error re-enables ads. A
                        // missing "error" field or unparsable reply leaves ads as they are.
                        if (jObject.getInt("error")!=0) {
                            Log.d("purchases", "User removeads no longer valid");
                            ((MainActivity)activity).activateAds();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d(tag, result);
            }
        }
    }

    public static class checkPToken2 extends AsyncTask<String, Integer, String> {
        Activity activity;
        /**
         * The identifier names the purchased item and is also used directly as the preference key.
         */
        String p_token, identifier;

        public checkPToken2(Activity activity, String p_token, String identifier) {
            this.activity = activity;
            this.p_token = p_token;
            this.identifier = identifier;
        }

        @Override
        protected String doInBackground(String... arg0) {
            CallPhpServer c = new CallPhpServer(activity);
            String response = c.checkPToken(p_token);
            return response;
        }

        @Override
        protected void onPostExecute(final String result) {
            if (result!=null) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    if (jObject.has("error")) {
                        if (jObject.getInt("error")==0) {
                            Log.d("purchases", "User already purchased "+identifier);
                            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
                            // Only a confirmed token writes 1 under the identifier key. Nothing
                            // here ever writes 0, so a stored 1 stays after a later rejection.
                            settings.edit().putInt(identifier, 1).commit();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d(tag, result);
            }
        }
    }

    //Send the user's purchase token to the server.
    public static class sendPToken extends AsyncTask<String, Integer, String> {
        Activity activity;
        String p_token;

        public sendPToken(Activity activity, String p_token) {
            this.activity = activity;
            this.p_token = p_token;
        }

        @Override
        protected String doInBackground(String... arg0) {
            CallPhpServer c = new CallPhpServer(activity);
            String response = c.sendPToken(p_token);
            return response;
        }

        @Override
        protected void onPostExecute(final String result) {
            if (result!=null) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    if (jObject.has("error")) {
                        if (jObject.getInt("error")==0) {
                            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
                            // Once the server confirms, the stored "p_token" is replaced with an
                            // empty string. On any other outcome the stored token is left
                            // unchanged.
                            settings.edit().putString("p_token", "").commit();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d(tag, result);
            }
        }
    }

    public static class sendPToken2 extends AsyncTask<String, Integer, String> {
        Activity activity;
        String p_token, identifier;

        public sendPToken2(Activity activity, String p_token, String identifier) {
            this.activity = activity;
            this.p_token = p_token;
            this.identifier = identifier;
        }

        @Override
        protected String doInBackground(String... arg0) {
            CallPhpServer c = new CallPhpServer(activity);
            String response = c.sendPToken(p_token);
            return response;
        }

        @Override
        protected void onPostExecute(final String result) {
            if (result!=null) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    if (jObject.has("error")) {
                        if (jObject.getInt("error")==0) {
                            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
                            // Same as sendPToken, but it clears a per-item key. Example:
                            // identifier "x" clears "p_token_x".
                            settings.edit().putString("p_token_"+identifier, "").commit();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d(tag, result);
            }
        }
    }

    //Get the dreams uploaded by a friend
    public static class ShowFriendDreams extends AsyncTask<String, Integer, ArrayList<Dream>> {

        Activity activity;
        ListView lv;
        ProgressDialog dialog;
        int friend_id;

        public ShowFriendDreams(Activity activity, ListView lv, int friend_id) {
            this.activity = activity;
            this.lv = lv;

            dialog = ProgressDialog.show(activity, "",
                    activity.getResources().getString(R.string.connectingServer), true);
            this.friend_id = friend_id;
        }

        @Override
        protected ArrayList<Dream> doInBackground(String... arg0) {
            CallPhpServer c = new CallPhpServer(activity);
            // Fetches the friend's dreams already parsed into Dream objects; a null list is
            // handled in onPostExecute.
            ArrayList<Dream> r = c.getFriendDreams(friend_id);
            return r;
        }

        @Override
        protected void onPostExecute(final ArrayList<Dream> results) {
            // A non-empty list is shown with populateList mode 1, and a null or empty one shows
            // the empty state. The activity must be ListDreams.
            if (results != null && results.size()>0) {
                Log.d(tag, "Setting adapter");
                ((ListDreams)activity).populateList(results, 1);
            } else {
                ((ListDreams)activity).show_no_dreams();
            }
            // The dialog closes after the list or the empty state is shown, on both branches.
            dialog.dismiss();
        }
    }

    //Find a registered user by username.
    public static class FindUsername extends AsyncTask<String, Integer, String> {

        Activity activity;
        ProgressDialog dialog;
        String newName;

        public FindUsername(Activity activity, String newName) {
            this.activity = activity;
            this.newName = newName;

            dialog = ProgressDialog.show(activity, "",
                    activity.getResources().getString(R.string.connectingServer), true);

        }

        @Override
        protected String doInBackground(String... arg0) {
            CallPhpServer c = new CallPhpServer(activity);
            String r = c.findUser(newName);

            return r;
        }

        @Override
        protected void onPostExecute(final String result) {
            // An empty reply means no such user and shows friend_not_found.
            if (result.length()>0) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    // This reply reports its outcome in "status" rather than "error"; 0 means the
                    // user exists.
                    int error = jObject.getInt("status");

                    if (error==0) {
                        int friend_id = jObject.getInt("friend_id");
                        Friend f = null;
                        DbHandler db = new DbHandler(activity);
                        // The lookup by server id means adding the same friend again updates the
                        // existing row with the new name instead of inserting a duplicate.
                        ArrayList<Friend> result_f = db.findFriend(friend_id);
                        if (result_f.size()>0) {
                            f = result_f.get(0);
                            f.user_id = friend_id;
                            f.name = newName;

                            db.updateFriend(f);
                        } else {
                            f = new Friend();
                            f.name = newName;
                            f.user_id = friend_id;

                            db.addFriend(f);
                        }

                        // After saving, MainActivity's own dialog is closed and the friend's
                        // dreams are opened; the host must be MainActivity.
                        Log.d(MainActivity.tag, "Friend added successfully.");
                        ((MainActivity)activity).dismissDialog();
                        ((MainActivity) activity).showFriendDreams(f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                MainActivity.showMessage(activity, activity.getResources().getString(R.string.friend_not_found));
            }

            // The progress dialog closes on every path. A nonzero status or a parse exception ends
            // here with no message to the user.
            try {
                dialog.dismiss();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Change the user's registered username.
    public static class CheckUserName extends AsyncTask<String, Integer, Boolean> {

        Activity activity;
        ProgressDialog dialog;
        String newName;

        public CheckUserName(Activity activity, String newName) {
            this.activity = activity;
            this.newName = newName;

            dialog = ProgressDialog.show(activity, "",
                    activity.getResources().getString(R.string.connectingServer), true);
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            CallPhpServer c = new CallPhpServer(activity);
            boolean r = c.changeName(newName);
            return r;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // On success MainActivity's dialog closes, a toast confirms, and the shown username is
            // refreshed. On failure only the error toast appears and that dialog stays open.
            if (result) {
                ((MainActivity)activity).dismissDialog();
                ((MainActivity)activity).showCustomToast(activity.getResources().getString(R.string.name_updated));
                ((MainActivity)activity).updateUsername();
            } else {
                ((MainActivity)activity).showCustomToast(activity.getResources().getString(R.string.name_update_error));
            }

            try {
                dialog.dismiss();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Load all dreams saved in the cloud
    public static class LoadDreamsCloud extends AsyncTask<String, Integer, String> {

        Activity activity;
        ListView lv;
        ProgressDialog dialog;

        public LoadDreamsCloud(Activity activity) {
            this.activity = activity;

            dialog = ProgressDialog.show(activity, "",
                    activity.getResources().getString(R.string.connectingServer), true);
        }

        @Override
        protected String doInBackground(String... arg0) {
            CallPhpServer c = new CallPhpServer(activity);
            // The server client reports the outcome as a keyword string rather than JSON.
            String r = c.loadAllDreams();
            return r;
        }

        @Override
        protected void onPostExecute(final String results) {
            // "ok" means dreams were loaded and "nodreams" means none exist. Anything else,
            // including null, shows error_loading.
            if (results != null && results.equals("ok")) {
                ((MainActivity)activity).showCustomToast(activity.getResources().getString(R.string.dreams_loaded));
            } else if (results != null && results.equals("nodreams")) {
                ((MainActivity)activity).showCustomToast(activity.getResources().getString(R.string.no_dreams_found));
            } else {
                ((MainActivity)activity).showCustomToast(activity.getResources().getString(R.string.error_loading));
            }

            dialog.dismiss();
        }
    }

    //Delete your dreams from the cloud.
    public static class DeleteDreamsCloud extends AsyncTask<String, Integer, String> {

        Activity activity;
        ProgressDialog dialog;

        public DeleteDreamsCloud(Activity activity) {
            this.activity = activity;
            dialog = ProgressDialog.show(activity, "",
                    activity.getResources().getString(R.string.connectingServer), true);
        }

        @Override
        protected String doInBackground(String... arg0) {
            CallPhpServer c = new CallPhpServer(activity);
            String r = c.deleteCloudDreams();
            return r;
        }

        @Override
        protected void onPostExecute(final String result) {
            // Only the exact reply "ok" counts as a successful delete.
            if (result!=null && result.equals("ok")) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
                // Putting null through SharedPreferences.Editor removes the "curr_sec_code" key.
                settings.edit().putString("curr_sec_code", null).commit();
                ((MainActivity)activity).showCustomToast(activity.getResources().getString(R.string.dreams_deleted));
            } else {
                ((MainActivity)activity).showCustomToast(activity.getResources().getString(R.string.fail_delete));
            }

            dialog.dismiss();
        }
    }

    //Save your dreams to the cloud.
    public static class SaveDreamsCloud extends AsyncTask<String, Integer, String> {

        Activity activity;
        ListView lv;
        ProgressDialog dialog;

        public SaveDreamsCloud(Activity activity) {
            this.activity = activity;

            dialog = ProgressDialog.show(activity, "",
                    activity.getResources().getString(R.string.connectingServer), true);
        }

        @Override
        protected String doInBackground(String... arg0) {
            CallPhpServer c = new CallPhpServer(activity);
            String r = c.saveAllDreams();
            return r;
        }

        @Override
        protected void onPostExecute(final String results) {
            // Any non-empty reply counts as success and opens the code dialog; null or an empty
            // string shows could_not_save.
            if (results != null && !results.equals("")) {
                Log.d(tag, "Setting adapter");
                ((MainActivity)activity).showCodeDialog();
            } else {
                ((MainActivity)activity).showCustomToast(activity.getResources().getString(R.string.could_not_save));
            }

            dialog.dismiss();
        }
    }

    //Search World Dreams for the given words.
    public static class ShowWorldDreamsSearch extends AsyncTask<String, Integer, ArrayList<Dream>> {

        Activity activity;
        ListView lv;
        ProgressDialog dialog;
        String words;

        public ShowWorldDreamsSearch(Activity activity, ListView lv, String words) {
            this.activity = activity;
            this.lv = lv;
            this.words = words;

            dialog = ProgressDialog.show(activity, "",
                    activity.getResources().getString(R.string.connectingServer), true);
        }

        @Override
        protected ArrayList<Dream> doInBackground(String... arg0) {
            CallPhpServer c = new CallPhpServer(activity);
            ArrayList<Dream> r = null;
            // Empty search words skip the request and leave the result null, which onPostExecute
            // reports as no dreams found.
            if (!words.isEmpty())
                r = c.getListSearch(words);

            return r;
        }

        @Override
        protected void onPostExecute(final ArrayList<Dream> results) {
            // Results go to the ListDreams screen with populateList mode 1; a null or empty list
            // shows a toast instead.
            if (results != null && results.size()>0) {
                ((ListDreams)activity).populateList(results, 1);
            } else {
                ((ListDreams)activity).showCustomToast(activity.getResources().getString(R.string.noDreamsFound));
            }

            // The dialog closes after either the list or the toast is shown.
            dialog.dismiss();
        }
    }
}
