/*
 * Formats an int as lowercase hex, padding with one leading zero below 16: 10 gives "0a", 255
 * gives "ff" and 300 gives "12c".
 */
package com.norsalio.HPMT30Config_APP.utils.tools;

public class DecimalToHex {
    public static String decimalToHexString(int deci) {
        StringBuilder stringBuilderTemp = new StringBuilder();
        stringBuilderTemp.append(deci < 16 ?
                "0" + Integer.toHexString(deci) : Integer.toHexString(deci));
        return stringBuilderTemp.toString();
    }
}
