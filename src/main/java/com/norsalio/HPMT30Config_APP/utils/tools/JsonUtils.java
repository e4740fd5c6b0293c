package com.norsalio.HPMT30Config_APP.utils.tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Never throws: a null object, a missing key or a JSON null all give "", so callers can call
     * equals on the result. Numbers and booleans come back as their text.
     */
    public static String getJSONString(JSONObject object, String key) {
        if (object == null || object.isNull(key)) {
            return "";
        }
        return object.optString(key, "");
    }

    public static JSONObject getJSONObject(JSONObject object, String key) throws JSONException {
        return object.getJSONObject(key);
    }

    /**
     * Throws JSONException when the key is missing or not an array, so the result is never null.
     */
    public static JSONArray getJsonArray(JSONObject object, String key) throws JSONException {
        return object.getJSONArray(key);
    }
}
