/*
 * Talks to a PHP backend over HTTPS for a dream diary app. Most methods build a GET query string,
 * fetch it through readData and then either return the raw answer or read its JSON into Dream
 * objects, local database changes or preference updates. The instance shares one SharedPreferences
 * handle, the uid and language read when it is built, and the Activity used as the context for
 * DbHandler. The calls have an order: getUserId stores the server's user id, which uploadDreams
 * needs and which changeName, findUser and deleteDream send. saveAllDreams stores the code that
 * deleteCloudDreams and loadAllDreams send back, and outgoing text passes through transformText
 * while incoming text passes through transformTextBack.
 */
package com.renrenix.rememberdreams.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.renrenix.rememberdreams.MainActivity;
import com.renrenix.rememberdreams.localDB.DbHandler;
import com.renrenix.rememberdreams.localDB.Dream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallPhpServer
{
    public HashMap<String, String> charMap = new HashMap<String, String>();
    String dataToEncrypt = "";
    String language = "", uid;
    /**
     * Base path for most endpoints. Script names are appended straight after it, so it must keep
     * its trailing slash.
     */
    String serverUrl = "https://dreamsync.example/123supermind/";
    private String ai_code = "YOUR_AI_SERVER_CODE";

    // Preferences
    SharedPreferences sp;
    /**
     * Sent as the newCode parameter by the three dream-list queries.
     */
    private static final String newCode = "YOUR_SERVER_CODE";
    /**
     * Log tag used by every log call here, including the static parseJSON and the log lines in
     * loadAllDreams.
     */
    public static final String tag = "newinfo";
    String text;

    Activity activity;



    // The constructor retrieve some useful stored data from the preferences, such as language and user uid.
    public CallPhpServer(Activity a)
    {
        // uid and language are read only here. insertNewUser, deleteCloudDreams and loadAllDreams
        // read uid from preferences again, so they can see a value stored later.
        sp = PreferenceManager.getDefaultSharedPreferences(a);
        uid = sp.getString("uid", "");
        language = sp.getString("language", "en");
        activity = a;
    }


    /***
     *
     * This call an ai completion request.
     *
     * @param language string, desired language. For example: "en"
     * @param request_type string, for example: "program" or "dream"
     * @param d Dream, must fill the title and body
     * @return the server's answer, or null on error
     */
    public String getAiAnswer(String language, String request_type, Dream d)
    {
        // The language parameter is used instead of the language field, so a caller can ask in a
        // language other than the saved one.
        String link = "https://dreamsync.example/remote_ai/ask_ai9.php?servercode=" + ai_code + "&app=dreams&lang="
                + language + "&version_app=2&type_query=" + request_type;

        // The d parameter is used only in the dream branch. A "program" request can therefore pass
        // a null Dream, while other types add nothing to the query.
        if (request_type.equals("program")) {
            String p_language = sp.getString("prog_language_selected","");
            link += "&prog_language=" + p_language;
        } else if (request_type.equals("dream")) {
            String subject = d.getTitle()+". "+d.getBody();
            // The joined text is cut to 1000 characters before cleaning. For example, a
            // 600-character title, ". " and a 600-character body give 1202 characters, and only
            // the first 1000 are sent.
            if (subject.length()>1000) {
                subject = subject.substring(0, 1000);
            }
            link += "&subject=" + UtilDuhnn.clean_string(subject);
        }


        return readData(link);
    }


    /***
     *
     * Check if this app is running ads on spaces
     *
     * @return the server's answer, or null on error
     */

    public String checkAds() {
        String link = "https://dreamsync.example/math_server/check_ads.php?seccode=YOUR_SERVER_CODE&app=bless&curr_app_version=1";
        return readData(link);
    }


    /**
     * Static so it can be called without an instance. It returns true when the active network is
     * connected or still connecting, and false when there is no active network.
     */
    public static boolean isOnline(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }


    public String sendPToken(String p_token) {
        // The purchase token and package name are put into the query unencoded, next to the fixed
        // security code.
        String link = "https://dreamsync.example/math_server/notify_purchase.php?seccode=YOUR_SERVER_CODE&p_token="
                +p_token+"&app_name="+activity.getPackageName();

        return readData(link);
    }


    public String checkPToken(String p_token) {
        String link = "https://dreamsync.example/math_server/purchase_check.php?seccode=YOUR_SERVER_CODE&p_token="
                +p_token+"&app_name="+activity.getPackageName();

        return readData(link);


    }

    /**
     * Retrieves all the dreams from the server
     *
     * @return an arraylist with the dreams
     */
    public ArrayList<Dream> getList() {


        ArrayList<Dream> d = new ArrayList<Dream>();
        // uid and language go into the query unencoded. The answer is a JSON array that parseJSON
        // reads.
        String reading = readData(serverUrl +"getdreamlist.php?language="+language+"&uid="+uid+"&newCode="+newCode);

        Log.d(tag, "Parsing JSON ");

        // If the request fails, readData returns null and d stays the empty list, so callers get
        // an empty list, not null.
        if (reading != null)
            d = parseJSON(reading);

        Log.d(tag, "Dreams received: " + d.size());

        return d;
    }


    /**
     * Retrieves all the dreams from a specific user
     *
     * @return an arraylist with the dreams
     */
    public ArrayList<Dream> getFriendDreams(int uid_friend) {


        ArrayList<Dream> d = new ArrayList<Dream>();
        String reading = readData(serverUrl +"getFriendDreams.php?language="+language+"&uid="+uid+"&friend_id="+uid_friend+"&newCode="+newCode);

        Log.d(tag, "Parsing JSON ");

        if (reading != null)
            d = parseJSON(reading);

        Log.d(tag, "Dreams received: " + d.size());

        return d;
    }



    /**
     * Search matches in dreams.
     *
     * @return an arraylist with the dreams
     */
    public ArrayList<Dream> getListSearch(String search) {

        // Keywords are URL-encoded first so spaces and symbols survive in the query string.
        search = transformText(search);

        ArrayList<Dream> d = new ArrayList<Dream>();
        String reading = readData(serverUrl +"getdreamlistsearch.php?language="+language+"&uid="+uid+"&newCode="+newCode+"&keywords="+search);
        Log.d(tag, "Parsing JSON ");

        if (reading != null)
            d = parseJSON(reading);

        Log.d(tag, "Dreams received: " + d.size());

        return d;
    }

    /**
     * Increase one click in insertclick.php table
     *
     * @return the server's answer
     */
    public String insertClick() {
        // The code parameter is the hex output of cryptData for the uid. It is null if encryption
        // threw.
        String u = cryptData(uid);



        // Add to to uid whether the ads are on top or bottom
        String clickUid;
        // The ads_top preference adds a placement suffix to the uid. For example, uid "abc"
        // becomes "abc--T" when ads are on top and "abc--B" otherwise.
        if (sp.getBoolean("ads_top", false)) {
            clickUid = uid + "--T";
        } else {
            clickUid = uid + "--B";
        }

        String reading = readData(serverUrl + "insertclick.php?code="+u+"&uid="+clickUid);

        return reading;
    }

    /**
     * Insert into db a new user.
     * @return a fixed confirmation text
     */
    public String insertNewUser() {
        String reading = "";
        // cryptuid is built from the field uid, which was read in the constructor with an empty
        // default. The local uid below is read again with "uniduser" as its default.
        String cryptuid = cryptData(uid);

        String uid = sp.getString("uid", "uniduser");

        reading = readData(serverUrl + "insertnewuser.php?code="+cryptuid+"&uid="+uid+"&language="+language+"&app=dreamdiary");

        if (reading != null) {
            // The usersaved flag is set only when the body is exactly "ok". The method returns the
            // same fixed text whatever the server answers.
            if (reading.equals("ok")) {
                sp.edit().putBoolean("usersaved",true).commit();
            }
        }
        return "User identified.";
    }

    /**
     *
     * Crypt data using an encoding method. Uses the MCrypt class.
     * @param data the text to encrypt
     * @return the encrypted data as hex, or null on error
     */
    public String cryptData(String data) {
        String encData = null;

        try {

            MCrypt mcrypt = new MCrypt();
            /* Encrypt */
            encData = MCrypt.bytesToHex( mcrypt.encrypt(data) );
            // On success the hex string is returned here. If encryption throws, the catch logs it
            // and the method falls through to return null.
            return encData;

        } catch (Exception e) {
            Log.d(tag,"Error crypting data");
        }
        return encData;
    }

    public String checkUserClicks() {
        return readData(serverUrl+"checkUserClicks.php?uid="+uid);

    }

    public void checkUID() {
        // The preference key and the stored value are both Base64 through encrypt, so the value is
        // read under encrypt("user_id") and passed through decrypt. The method only logs.
        if (sp.getString(encrypt("user_id"),"").length() != 0) {
            Log.d(tag,"User id: " + decrypt(sp.getString(encrypt("user_id"),"")));
        }
    }

    public String uploadDreams() {
        String ok = null;

        String u = cryptData(uid);
        DbHandler db = new DbHandler(activity);

        // The preference handle is fetched again before reading the user id that getUserId may
        // have stored since construction.
        sp = PreferenceManager.getDefaultSharedPreferences(activity);

        checkUID();

        // Nothing is uploaded or deleted until getUserId has stored a server user id.
        if (sp.getString(encrypt("user_id"),"").length() > 0) {



            // Get all new dreams from the cell
            List<Dream> newDreams = db.getSharedDreams();
            // Iterate through all the dreams
            for (Dream d : newDreams) {
                String title = transformText(d.getTitle());
                String body = transformText(d.getBody());
                String date = transformText(d.getDate());
                String did = transformText(d.getDreamId());
                // Every dream field is URL-encoded through transformText. The language is appended
                // without encoding, and the decoded user id falls back to decrypt("0").
                String requestLink = serverUrl + "insertdream2.php?code=" + u + "&uid=" + uid + "&user_id=" + decrypt(sp.getString(encrypt("user_id"), "0")) +
                        "&title=" + title + "&body=" + body + "&date=" + date + "&language=" + d.getLang() + "&did="+did;

                String retdata = readData(requestLink);

                // The server answers in JSON form
                try {
                    // If readData returned null, this length call throws inside the try. The catch
                    // logs it, and that dream keeps its local state until the next run.
                    if (retdata.length() > 0) {
                        Log.d(tag, "Result: " + retdata);
                        JSONObject jObject = new JSONObject(retdata);
                        int dream_id = jObject.getInt("id");
                        // A positive id means the server stored the dream. The server id replaces
                        // the local dreamId, and uploaded is set to 1 before db.updateDream saves
                        // both.
                        if (dream_id > 0) {
                            // add dream id original to dream on cell
                            d.setUploaded(1);
                            d.setDreamId(String.valueOf(dream_id));
                            db.updateDream(d);
                            Log.d(tag, "Dream uploaded");
                        } else {
                            Log.d(tag, "Error uploading dream");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Delete dreams that have been deleted locally
            List<Dream> deletedDreams = db.getDeletedDreams();
            // Dreams marked deleted locally are handled after the uploads. A numeric dreamId means
            // the dream has a server id.
            for (Dream d : deletedDreams) {
                // Check if dream is in the cloud (i.e. dreamId is a number)
                if (TextUtils.isDigitsOnly(d.getDreamId())) {
                    // If it is on the cloud, then delete it on the cloud
                    deleteDream(d);
                } else {
                    // If it is not on the cloud, then delete it locally
                    Log.d(tag,"Dream deleted locally");
                    // A dream without a numeric id was never uploaded, so only the local row is
                    // removed.
                    db.deleteDream(d);
                }
            }
        } else {
            Log.e(tag,"Error. We have no user");
        }
        // ok is never reassigned, so this method always returns null. Results can only be seen in
        // the log and the local database.
        return ok;
    }




    // Print out all the content in the preferences
    public void printPreferences() {
        // Logs every stored preference, including the Base64 user id and name, under the tag "map
        // values".
        Map<String,?> keys = sp.getAll();

        for(Map.Entry<String,?> entry : keys.entrySet()){
            Log.d("map values",entry.getKey() + ": " +
                    entry.getValue().toString());
        }
    }

    public void getUserId() {
        String u = cryptData(uid);
        String requestLink = serverUrl + "getDreamsUserId.php?code=" + u + "&uid=" + uid;

        String retdata = readData(requestLink);

        Log.d(tag,"Calling getUserId request.");

        // A null answer skips everything, including the username refresh below.
        if (retdata != null) {
            try {
                if (retdata.length()>0) {
                    Log.d(tag, "Received: " + retdata);

                    try {
                        JSONObject jObject = new JSONObject(retdata);
                        int user_id = jObject.getInt("id");
                        // The id and a default name of "dreamer" plus the id are stored, each with
                        // its key and value encoded by encrypt. For example, id 42 gives the name
                        // "dreamer42".
                        if (user_id > 0) {
                            sp.edit().putString(encrypt("user_id"),encrypt(String.valueOf(user_id))).commit();
                            sp.edit().putString(encrypt("user_name"),encrypt("dreamer"+user_id)).commit();
                            Log.d(tag,"User id updated. UID: "+user_id);
                        } else {
                            // An id of zero or less, bad JSON, or an empty body all return before
                            // the UI refresh.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    return;
                }
            } catch (Exception e) {
                Log.d(tag,"Exception in getuserid.");
                e.printStackTrace();
                return;
            }
            // The username refresh runs only after the preferences are written. It works only when
            // the activity is a MainActivity, and the ClassCastException from any other activity
            // is ignored.
            try {
                MainActivity m = (MainActivity)activity;
                m.updateUsername();
            } catch (Exception e) {

            }
        }
    }

    public boolean changeName(String dreamer_name) {
        boolean ok = false;

        checkUID();


        // Names containing "dreamer" are rejected before any request, because that prefix marks
        // the names that getUserId generates. For example, "dreamer7" returns false and "luna" is
        // sent.
        if (dreamer_name.contains("dreamer")) {
            return ok;
        }


        String u = cryptData(uid);
        String requestLink = serverUrl + "updateDreamerName.php?code=" + u + "&uid=" + uid + "&name=" +
                transformText(dreamer_name) + "&user_id=" + decrypt(sp.getString(encrypt("user_id"), "0"));

        String retdata = readData(requestLink);

        Log.d(tag,"Calling updateName request.");

        try {
            // A null answer throws here and is caught by the outer handler, which leaves ok false.
            if (retdata.length()>0) {
                Log.d(tag, "Received: " + retdata);

                try {
                    JSONObject jObject = new JSONObject(retdata);
                    int status = jObject.getInt("status");
                    // Status 0 is the server's success code. Only then is the new name stored,
                    // encoded like the key, and true returned.
                    if (status == 0) {
                        sp.edit().putString(encrypt("user_name"),encrypt(dreamer_name)).commit();
                        Log.d(tag,"Username updated.");
                        ok = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.d(tag,"Exception in updateName.");
            e.printStackTrace();
        }
        return ok;
    }

    public String findUser(String dreamer_name) {
        String ok = "";

        checkUID();

        String u = cryptData(uid);
        String requestLink = serverUrl + "findDreamsUser.php?code=" + u + "&uid=" + uid + "&name=" +
                transformText(dreamer_name) + "&user_id=" + decrypt(sp.getString(encrypt("user_id"), "0"));

        String retdata = readData(requestLink);

        Log.d(tag,"Calling findUser.");

        try {
            if (retdata.length()>0) {
                Log.d(tag, "Received: " + retdata);

                try {
                    JSONObject jObject = new JSONObject(retdata);
                    int status = jObject.getInt("status");
                    // The whole raw JSON answer is returned on status 0. Any other status, an
                    // error or a null answer gives an empty string.
                    if (status == 0) {
                        ok = retdata;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.d(tag,"Exception in updateName.");
            e.printStackTrace();
        }
        return ok;
    }


    public boolean deleteDream(Dream dream) {
        boolean ok = false;

        checkUID();

        String u = cryptData(uid);

        // The dream's server id and the decoded user id identify the row to remove on the server.
        String link = serverUrl + "deleteDream.php?code=" + u + "&uid=" + uid + "&dream_id=" +
                dream.getDreamId() + "&user_id=" + decrypt(sp.getString(encrypt("user_id"), "0"));

        Log.d(tag,"link: " + link);

        String retdata = readData(link);

        Log.d(tag,"Calling deleteDream.");

        try {
            if (retdata.length()>0) {
                Log.d(tag, "Received: " + retdata);

                try {
                    JSONObject jObject = new JSONObject(retdata);
                    int status = jObject.getInt("status");
                    // The local row is deleted only after the server confirms with status 0. A
                    // failed remote delete leaves the dream in the local deleted list, so a later
                    // uploadDreams tries again.
                    if (status == 0) {
                        DbHandler db = new DbHandler(activity);
                        db.deleteDream(dream);
                        Log.d(tag,"Dream deleted remotelly.");
                        ok = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.d(tag,"Exception in updateName.");
            e.printStackTrace();
        }
        return ok;
    }


    public String saveAllDreams() {
        String ret = null;

        // The whole local diary is collected first and sent as one JSON body, not as query
        // parameters.
        JSONObject json = generateJsonDreams();

        URL url = null;
        try {
            url = new URL("https://www.dreamsync.example/123supermind/save_dreams.php");

            HttpsURLConnection httpCon = (HttpsURLConnection) url
                    .openConnection();
            httpCon.setDoOutput(true);
            httpCon.setRequestMethod("POST");
            httpCon.setRequestProperty("Content-Type", "application/json");

            String txtJSON = json.toString();
            OutputStream os = httpCon.getOutputStream();
            os.write(txtJSON.getBytes());
            os.flush();

            BufferedReader in = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));

            // Only the first line of the response is read and parsed as JSON.
            String outputString = in.readLine();

            if (outputString != null) {
                JSONObject jobj = new JSONObject(outputString);
                if (jobj.has("code")) {
                    // The returned code is stored as curr_sec_code. deleteCloudDreams and
                    // loadAllDreams send it later to name this backup.
                    ret = jobj.getString("code");
                    sp.edit().putString("curr_sec_code",ret).commit();
                }
            }


            Log.d(tag,"Output from server is: "+ outputString);

            httpCon.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns the stored code, or null if the request, the parse or the code field failed.
        return ret;
    }

    public String deleteCloudDreams() {
        String ok = "fail";

        try {
            String curr_sec_code = sp.getString("curr_sec_code","");
            String uid = sp.getString("uid", "uniduser");
            String cryptuid = cryptData(uid);
            // Sends the code saved by saveAllDreams. An empty string is sent if no backup was ever
            // made.
            String reading = readData(serverUrl + "delete_cloud_dreams.php?code="+cryptuid+"&uid="+uid+"&curr_code="+curr_sec_code);
            // ok takes the raw answer, which is null if readData failed.
            ok = reading;

            Log.d(tag,"status is: "+ reading);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

    public String loadAllDreams() {
        String ok = "fail";

        ArrayList<String> listCellIds = new ArrayList<String>();


        try {
            // Get last cloud code
            String curr_sec_code = sp.getString("curr_sec_code","");
            String uid = sp.getString("uid", "uniduser");
            String cryptuid = cryptData(uid);
            String reading = readData(serverUrl + "load_cloud_dreams.php?code="+cryptuid+"&uid="+uid+"&curr_code="+curr_sec_code);

            Log.d(tag,"Received is: "+ reading);

            // A null or non-array answer throws here, and the catch makes the method return
            // "fail".
            JSONArray jsonArray = new JSONArray(reading);

            Log.d(CallPhpServer.tag,jsonArray.toString());
            // "nodreams" is returned before the database is touched when the backup is empty.
            if (jsonArray.length() == 0) {
                return "nodreams";
            }
            // Get existing ids on the cell to avoid loading repeated dreams in the cell
            DbHandler db = new DbHandler(activity);
            // The ids of local dreams are collected so that dreams already on the device are
            // skipped.
            for (Dream dr : db.getAllDreams()) {
                listCellIds.add(dr.getDreamId());
            }


            for (int i = 0; i<jsonArray.length(); i++) {
                JSONObject json_data = jsonArray.getJSONObject(i);
                Dream newDream = new Dream();

                // Retrieve the new information
                Log.d(CallPhpServer.tag, json_data.getString("title"));
                Log.d(CallPhpServer.tag,json_data.getString("body"));
                Log.d(CallPhpServer.tag,json_data.getString("date"));
                Log.d(CallPhpServer.tag,json_data.getString("dreamid"));

                // Store new information into a Dream instance
                newDream.setTitle(transformTextBack(json_data.getString("title")));
                newDream.setBody(transformTextBack(json_data.getString("body")));
                newDream.setDate(transformTextBack(json_data.getString("date")));
                newDream.setDreamId(transformTextBack(json_data.getString("dreamid")));

                // Check if dreamid is in current list of dreams (to avoid adding repeated ones)
                boolean check = listCellIds.contains(newDream.getDreamId());

                // Each dream that is added also increments the numDreams preference, so that
                // counter stays equal to the number of dreams added.
                if (!check) {
                    // Add the new dream and increase the dream counter
                    int nCounter = sp.getInt("numDreams", 0);
                    nCounter++;
                    sp.edit().putInt("numDreams", nCounter).commit();
                    db.addDream(newDream);
                }
            }

            // "ok" is reached only after every array element has been read without throwing. An
            // exception partway through returns "fail", although earlier dreams are already saved.
            ok = "ok";
            Log.d(tag,"status is: "+ok);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }


    public JSONObject generateJsonDreams() {
        // The body has the form {"code", "uid", "dreams": [{"dream_id", "title", "body", "date"},
        // ...]}. The dream text is sent as stored, without transformText.
        JSONObject json = new JSONObject();
        try {
            String u = cryptData(uid);
            json.put("code", u);
            json.put("uid", uid);
            JSONArray myArray = new JSONArray();

            // Get all dreams from the cell
            DbHandler db = new DbHandler(activity);
            List<Dream> allDreams = db.getAllDreams();

            // Iterate through all the dreams
            for (Dream d : allDreams) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("dream_id",d.getDreamId());
                    obj.put("title",d.getTitle());
                    obj.put("body",d.getBody());
                    obj.put("date", d.getDate());

                    myArray.put(obj);
                }catch(Exception e){
                    e.printStackTrace();
                    Log.d(tag,"Exception parsing json: "+e.getMessage());
                }
            }

            json.put("dreams", myArray);
        }catch(Exception ex){
            ex.printStackTrace();
            Log.d(tag,"Exception parsing json: "+ex.getMessage());
        }
        Log.d(tag,"Json is: "+json.toString());
        return json;
    }


    /**
     * Connect To Server to check if it works
     *
     * @return the server's answer, or null on error
     */
    public String connectServer() {
        String reading = readData(serverUrl+"checkonline.php?seccode=123");
        return reading;
    }


    /**
     *
     * URL-encode the text and replace "'" and "&" with the server's own codes
     *
     * @param text the text on input
     * @return the encoded text
     */
    public String transformText(String text) {

        // Encodes as UTF-8, so spaces become "+". For example, "a b" becomes "a+b". If encoding
        // throws, including on null input, the catch returns the text as it came in.
        try{
            text = URLEncoder.encode(text,"UTF-8");
            if (text.contains("'")) {
                // replaceAll takes a regex, but neither "'" nor "&" is special in one, so they
                // match literally.
                text = text.replaceAll("'","%coma");
            }

            if (text.contains("&")) {
                text = text.replaceAll("&","%ndsb");
            }
        }catch(Exception E){
        }

        return text;
    }

    /**
     * Static so parseJSON can use it. It first URL-decodes as UTF-8 and then turns the server's
     * "%coma" and "%ndsb" markers back into "'" and "&".
     */
    public static String transformTextBack(String text) {
        try{
            // If decoding throws, for example on a malformed percent sequence, text is not
            // reassigned. The input is returned unchanged and the marker replacements are skipped.
            text = URLDecoder.decode(text,"UTF-8");
            if (text.contains("%coma")) {
                text = text.replaceAll("%coma", "'");
            }
            if (text.contains("%ndsb")) {
                text = text.replaceAll("%ndsb", "&");
            }

        }catch(Exception E){
        }
        return text;
    }


    /**
     * Blocking GET request. It gives up connecting after 5000 ms and returns null on any
     * exception, including an HTTP error status, which makes getInputStream throw.
     */
    public String readData(String link) {
        String data= "";
        HttpsURLConnection iHttp = null;
        try {
            URL iurl = new URL(link);
            iHttp = (HttpsURLConnection) iurl.openConnection();
            iHttp.setConnectTimeout(5000);
            InputStream iStream = iHttp.getInputStream();

            data = getStringFromInputStream(iStream);

            iStream.close();

            // The server writes apostrophes as "&coma;". They are restored here, so every caller
            // gets plain apostrophes.
            if (data.contains("&coma;")) {
                data = data.replaceAll("&coma;","'");
            }
        } catch (Exception e) {
            Log.d(CallPhpServer.tag,"ERROR REDING HTTPS URL");
            data = null;
        }


        return data;
    }

    /**
     * Line terminators are dropped because readLine strips them and lines are appended with no
     * separator. For example, "a\nb" becomes "ab".
     */
    private static String getStringFromInputStream(InputStream is) {

        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        try {

            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            // A read error partway through is only logged, and the lines read so far are returned.
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();

    }

    public void setDataToEncrypt(String s) {
        dataToEncrypt = s;
    }

    public void setText(String text) {
        // The text is stored already URL-encoded through transformText.
        this.text = transformText(text);
    }


    /**
     * Parse json dreams
     * @param json the json data to parse
     * @return an arrayList of Dreams
     */
    public static ArrayList<Dream> parseJSON(String json) {
        Log.d(tag,"data to parse is: "+ json);
        ArrayList<Dream> dreams = new ArrayList<Dream>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i=0; i<jsonArray.length();i++) {
                // Each element must be an object with title, body and date strings. The dreamid
                // field is not read, so these dreams carry no server id.
                JSONObject d = (JSONObject) jsonArray.get(i);
                Dream dr = new Dream();

                Log.d(tag,d.getString("title"));
                Log.d(tag,d.getString("body"));
                Log.d(tag,d.getString("date"));
                dr.setTitle(transformTextBack(d.getString("title")));
                dr.setBody(transformTextBack(d.getString("body")));
                dr.setDate(transformTextBack(d.getString("date")));
                dreams.add(dr);
            }
        } catch (Exception e) {
            // A parse error ends the loop, but the dreams added before it are still returned.
            Log.d(tag,"Error parsing objects");
        }


        return dreams;
    }

    public static String encrypt(String str) {
        // Base64, not encryption. DEFAULT mode ends the output with a line break, which is
        // stripped so the result can be used as a preference key. For example, "ab" becomes
        // "YWI=".
        return Base64.encodeToString(str.getBytes(), Base64.DEFAULT).replace(" ","").replace("\n","");
    }

    /**
     * Reverses encrypt. The bytes are turned back into a String with the platform's default
     * charset.
     */
    public static String decrypt(String str) {
        return new String(Base64.decode(str, Base64.DEFAULT));
    }
}
