/*
 * Maps a five-character string of 0s and 1s to the unit label shown for a value. It gives an empty
 * label for "00000" and for any pattern it does not list.
 */
package com.norsalio.HPMT30Config_APP.utils.tools;

public class getUnit {

    /**
     * Compares against each listed pattern in turn, and the match must be exact, so "1" or "0001"
     * without padding to five characters finds no unit. The argument must not be null, since
     * equals is called on it.
     */
    public static String getUnitWithTag(String bit) {
        String res = "";
        // "01111" and every pattern above "11101" are not listed, so they fall through to the
        // final else and give "".
        if (bit.equals("00000"))
            res = "";
        else if (bit.equals("00001"))
            res = "Hz";
        else if (bit.equals("00010"))
            res = "A";
        else if (bit.equals("00011"))
            res = "V";
        else if (bit.equals("00100"))
            res = "rpm";
        else if (bit.equals("00101"))
            res = "%";
        else if (bit.equals("00110"))
            res = "s";
        else if (bit.equals("00111"))
            res = "Ω";
        else if (bit.equals("01000"))
            res = "ms";
        else if (bit.equals("01001"))
            res = "kHz";
        else if (bit.equals("01010"))
            res = "kkW.h";
        else if (bit.equals("01011"))
            res = "kW.h";
        else if (bit.equals("01100"))
            res = "mH";
        else if (bit.equals("01101"))
            res = "m";
        else if (bit.equals("01110"))
            res = "cm";
        else if (bit.equals("10000"))
            res = "Hz/s";
        else if (bit.equals("10001"))
            res = "h";
        else if (bit.equals("10010"))
            res = "W";
        else if (bit.equals("10011"))
            res = "°";
        else if (bit.equals("10100"))
            res = "s/time";
        else if (bit.equals("10101"))
            res = "m/s";
        else if (bit.equals("10110"))
            res = "m/s^2";
        else if (bit.equals("10111"))
            res = "m/s^3";
        else if (bit.equals("11000"))
            res = "mm";
        else if (bit.equals("11001"))
            res = "m/min";
        else if (bit.equals("11010"))
            res = "Kg/m^3";
        else if (bit.equals("11011"))
            res = "N";
        else if (bit.equals("11100"))
            res = "Min";
        else if (bit.equals("11101"))
            res = "Kg";
        else
            res = "";
        return res;
    }

}
