package com.norsalio.HPMT30Config_APP.utils.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class getDeviceUUID {

    /**
     * ANDROID_ID needs no phone-state permission. Without one, a random UUID is made once and
     * kept under "UUID" in the "hpmt" preferences, so the id stays the same between logins.
     */
    public static String getUDID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && id.length() > 0) {
            return id;
        }
        SharedPreferences share = context.getSharedPreferences("hpmt", Context.MODE_PRIVATE);
        id = share.getString("UUID", "");
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            share.edit().putString("UUID", id).commit();
        }
        return id;
    }
}
