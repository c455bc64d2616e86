package com.syvidor.adaniemployee.Constants;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small helpers shared by the screens and the api classes.
 */
public class AppUtill {

    /**
     * All log output from showLog goes under this one tag.
     */
    private static final String TAG = "AdaniEMP";

    /**
     * True when the text parses as a JSON object or a JSON array.
     */
    public static boolean isJSONValid(String strJson) {
        // Object text is tried first; text that fails as an object is tried again as an array, and
        // only a failure of both gives false.
        try {
            new JSONObject(strJson);
        } catch (JSONException ex) {
            try {
                new JSONArray(strJson);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * "N/A" for a missing value (null, "" or the text "null"), the value itself otherwise.
     */
    public static String checkResponce(String strValue) {
        if (strValue == null || strValue.equalsIgnoreCase("") || strValue.equalsIgnoreCase("null")) {
            return "N/A";
        }
        return strValue;
    }

    public static void showLog(String strMessage) {
        // The "" + turns a null message into the text "null", so Log.d always gets a string.
        Log.d(TAG, "" + strMessage);
    }

    /**
     * Pads a date or time part to two digits: 5 gives "05".
     */
    public static String convertTwoDegit(int value) {
        // Values of 10 and up pass unchanged: 12 gives "12".
        return value < 10 ? "0" + value : "" + value;
    }
}
