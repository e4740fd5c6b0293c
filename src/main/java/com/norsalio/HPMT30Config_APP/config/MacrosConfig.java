/*
 * Holds process-wide settings as static fields: a server base URL, three two-character BLE string
 * codes, a debug flag, and screen width and height that start at zero.
 */
package com.norsalio.HPMT30Config_APP.config;

public class MacrosConfig {

    public static String BaseUrl = "http://www.appserver.example:3388";
    //数据类型说明
    public static final String BLE_FUNCTION_MODITI = "10";//功能码改变
    public static final String BLE_DOULOAD_MODITI = "11";//下载数据
    public static final String BLE_ADDRESS = "02";
    public static int debug = 1;
    public static int ScreenWidth = 0;
    public static int ScreenHeight = 0;
}
