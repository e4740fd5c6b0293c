/*
 * Maps an exception message to one of three localized warning strings, testing substrings in a
 * fixed order.
 */
package com.norsalio.HPMT30Config_APP.utils.http;

import android.content.Context;

import com.norsalio.HPMT30Config_APP.R;

public class ConnetFailturMessage {

    public static String connetFailturMessage(String message, Context context) {
        // The timeout check comes first, so a message holding both a timeout exception name and
        // "500" still gets inter_warning1; a null message throws before any test.
        if (message.contains("ConnectTimeoutException")
                || message.contains("SocketTimeoutException")) {
            return context.getResources().getString(R.string.inter_warning1);
        } else if (message.contains("500")) {
            return context.getResources().getString(R.string.inter_warning2);
        } else
            return context.getResources().getString(R.string.inter_warning3);
    }
}
