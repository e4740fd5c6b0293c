/*
 * Turns a user-entered number into a four-digit hex parameter string. It parses the text, scales
 * it by the flag and pads the hex form.
 */
package com.norsalio.HPMT30Config_APP.utils.tools;

import android.util.Log;

/**
 * 处理赋值给参数
 */
public class HanleAlterFunctionParameter {
    /**
     * Flags 0, 4 and 5 truncate the number to an int, and flags 1, 2 and 3 pass it to the
     * SetRatioForParameter methods. For any other flag, newNumber stays 0 and the result is
     * "0000".
     */
    public static String hanleAlterFunctionParameter(String modificationString,int flage){
       int newNumber=0;
       float number = 0;
       String s;
       // A comma is taken as the decimal separator: "1,5" becomes "1.5", and "1," becomes "1.".
       // Only the first two pieces are kept.
       if (modificationString.contains(",")) {//处理字符串
           s = modificationString.split(",", -1)[0] + "." +modificationString.split(",", -1)[1];
       }else{
           s = modificationString;
       }
       // Unparsable text is swallowed, so number stays 0 and the value sent is zero.
       try {//先转换成double类型
           number = (float) Double.parseDouble(s);
           } catch (Exception e) {

       }

       Log.e("获取的数据number", String.valueOf(number));
        switch (flage){
           case 0:
                newNumber = (int)number;
               break;
           case 1:
                newNumber=SetRatioForParameter.XTen(number);//处理倍比恢恢复  除开10
               Log.e("恢复比例10", String.valueOf(newNumber));
               break;
           case 2:
                newNumber=SetRatioForParameter.XHundred(number);//处理倍比恢恢复  除开100
               Log.e("恢复比例100", String.valueOf(newNumber));
               break;
           case 3:
               newNumber=SetRatioForParameter.XThousand(number);//处理倍比恢恢复  除开1000
               Log.e("恢复比例1000", String.valueOf(newNumber));
               break;
           case 4:
               //swtich控件  ---low
               newNumber = (int)number;
               break;
           case 5:
               //swtich 控件 ---high
               newNumber = (int)number;
               break;
       }
       String hexString = Integer.toHexString(newNumber);
       StringBuilder numStringBuilder = new StringBuilder();
       Log.e("给该十六进制参数", hexString);
       // Hex forms of one to four digits are left-padded to four: 150 gives "96", then "0096".
       switch (hexString.length()){
           case 1:
               numStringBuilder.append("000"+hexString);
               break;
           case 2:
               numStringBuilder.append("00"+hexString);
               break;
           case 3:
               numStringBuilder.append("0"+hexString);
               break;
           case 4:
               numStringBuilder.append(hexString);
               break;
       }

        return numStringBuilder.toString();
    }
}
