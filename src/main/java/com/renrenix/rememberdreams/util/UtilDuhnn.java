package com.renrenix.rememberdreams.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.renrenix.rememberdreams.MainActivity;

import java.security.MessageDigest;
import java.util.TimeZone;

public class UtilDuhnn {

    /**
     * Returns the upper-case hex MD5 of the string, using the platform's default charset for the
     * bytes. The result is cut from 32 to 30 characters, so values from here only match other
     * output of this method. On failure it returns an empty string.
     */
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02X", messageDigest[i]));
            String result = hexString.toString();

            // make sure they are not too long
            if(result.length() > 30) {
                result = result.substring(0, 30);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Only the first character is upper-cased. Strings of length 1 are returned unchanged, so "a"
     * stays "a". A null string throws.
     */
    public static String capitalizeFirst(String str) {
        if(str.length() > 1) {
            String result = str.substring(0, 1).toUpperCase();
            result += str.substring(1);
            return result;
        } else {
            return str;
        }
    }

    public static String clean_string(String str) {
        // Removes every '#' and replaces each '&' with "and", so "a&b#" becomes "aandb".
        if(str.contains("#")) str = str.replaceAll("#", "");
        if(str.contains("&")) str = str.replaceAll("&", "and");
        return str;
    }

    /**
     * Normalises separators to "---" by trimming one leading and one trailing separator. A spaced
     * or double dash becomes "---", and double spaces become "---" only when no "---" is present
     * yet. Example: "a -- b --- c" gives "a---b---c".
     */
    public static String clean_array_items(String s, int mode) {
        if(s.endsWith("---")) {
            s = s.substring(0, s.length()-3);
        }
        if(s.startsWith("---")) {
            s = s.substring(3);
        }
        if(s.contains(" --- ")) s = s.replaceAll(" --- ", "---");
        if(s.contains(" -- ")) s = s.replaceAll(" -- ", "---");
        // Only runs when no "---" is present. Otherwise "--" would also match inside "---" and
        // stretch it.
        if(!s.contains("---") && s.contains("--")) s = s.replaceAll("--", "---");
        if(!s.contains("---") && s.contains("  ")) s = s.replaceAll("  ", "---");
        // clean some more
        if(s.contains("------")) s = s.replaceAll("------", "---");

        // for mode 1 insert item separator after question mark if needed
        if(mode == 1) {
            // In mode 1, a string with no separators but with questions is split after each '?',
            // so "a?b?" becomes "a?---b?---".
            if (!s.contains("---") && s.contains("?")) {
                // append string after each question mark, once: "?" stays in s, so a loop
                // would append again each time
                s = s.replace("?", "?---");
            }
        }
        return s;
    }

    /**
     * Returns false until checkValidCountry has stored a result.
     */
    public static boolean isValidCountry(Activity activity) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        return sp.getBoolean("valid_country", false);
    }

    // try to find the network country iso
    public static String getUserCountry(Activity activity) {
        try {
            final TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase();
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not used for CDMA phones
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase();
                }
            }
            TelephonyManager telephonyManager = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE) );
            if(telephonyManager != null) {
                int simState = telephonyManager.getSimState();
                switch (simState) {
                    // If Sim card is ready, then network country can be gotten
                    case (TelephonyManager.SIM_STATE_READY): {
                        TelephonyManager readyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                        if (readyManager != null) {
                            // Can return an empty or non-lowercase code, unlike the checks above.
                            return readyManager.getNetworkCountryIso();
                        }
                        break;
                    }

                    case (TelephonyManager.SIM_STATE_ABSENT): {
                        // time zone is looked up but not used
                        TimeZone timeZone = TimeZone.getDefault();
                        timeZone.getDisplayName();
                        timeZone.getID();
                        break;
                    }
                }
            }
            return activity.getResources().getConfiguration().getLocales().get(0).getCountry();

        }  catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // check whether the user's country is valid
    public static void checkValidCountry(Activity activity) {
        try {

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

            String currCountry = UtilDuhnn.getUserCountry(activity);
            if (currCountry != null) {
                // saving country locally for later use
                Log.d(MainActivity.tag, "Curr country: "+ currCountry);
                sp.edit().putString("curr_country", currCountry.toLowerCase()).commit();
            } else {
                Log.d(MainActivity.tag, "No country detected.");
            }
            boolean tmpValidCountry = true;
            // Uses the stored list if there is one; otherwise the default is "co---eg---jp".
            String countries = sp.getString("not_valid_countries", "co---eg---jp");
            // figure out valid country
            sp.edit().putBoolean("valid_country", true).commit(); // set back to true
            currCountry = sp.getString("curr_country", "");
            String[] split = countries.split("---");
            for (String curr : split) {
                if (curr.equals(currCountry)) tmpValidCountry = false;
            }
            if(!tmpValidCountry) {
                // set correct preferences if country is not valid
                sp.edit().putBoolean("valid_country", tmpValidCountry).commit();
                // also reset the view restriction
                sp.edit().putInt("view_restriction2", 0).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
