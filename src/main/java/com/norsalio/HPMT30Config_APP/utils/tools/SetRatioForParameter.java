/*
 * Turns raw integer parameter values into display strings, scaled by a flag, and turns displayed
 * decimals back into integers. inPut picks the divisor. Ten, Hundred and Thousand divide and print
 * a fixed number of decimals with a '.' separator. The X methods multiply back and round.
 */
package com.norsalio.HPMT30Config_APP.utils.tools;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * @describe : 根据定义的类型计算数据. 比如 定义了 inte 类型数据 时代表百分比，就需要除以100 显示
 **/
@SuppressWarnings({"SameReturnValue"})
public class SetRatioForParameter {

    // Flag 1, 2 or 3 divides by 10, 100 or 1000, and flag 4 hands the value to IntToBinary. Any
    // other flag prints the integer unchanged, so flag 0 with 42 gives "42".
    public static String inPut(int flag, int number) {
        switch (flag) {
            case 1:
                return Ten(number);
            case 2:
                return Hundred(number);
            case 3:
                return Thousand(number);
            case 4:
                return IntToBinary.stringToBString(number);
            default:
                return String.valueOf(number);
        }
    }

    public static String Ten(int number) {
        float temp = (float) (number / 10.0);
        DecimalFormat df = new DecimalFormat("0.0");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // Forcing the separator keeps output like "12.3" for 123 even where the device locale uses
        // a comma.
        symbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(symbols);
        return df.format(temp);
    }

    public static String Hundred(int number) {
        // The pattern pads to two decimals, so 5 gives "0.05" and -5 gives "-0.05".
        float temp = (float) (number / 100.0);
        DecimalFormat df = new DecimalFormat("0.00");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(symbols);
        return df.format(temp);
    }

    public static String Thousand(int number) {
        float temp = (float) (number / 1000.0);
        DecimalFormat df = new DecimalFormat("0.000");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(symbols);
        return df.format(temp);
    }


    public static int XTen(float number) {
        // Rounded to the nearest whole unit, so a product landing just under a whole number (0.29
        // gives 28.999998) keeps its value.
        return Math.round(number * 10);
    }

    public static int XHundred(float number) {
        // 1.23 gives 123, the inverse of Hundred(123).
        return Math.round(number * 10 * 10);
    }

    public static int XThousand(float number) {
        return Math.round(number * 10 * 10 * 10);
    }

}
