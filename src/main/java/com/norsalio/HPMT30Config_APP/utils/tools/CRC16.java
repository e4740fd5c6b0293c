/*
 * Computes the Modbus form of CRC-16 over bytes given as hex strings, and checks a received frame
 * against its last two bytes. The class is used through one lazily created instance.
 */
package com.norsalio.HPMT30Config_APP.utils.tools;

import android.util.Log;

public class CRC16 {
    private static CRC16 instance;

    public static CRC16 getInstance() {
        if (instance == null) {
            synchronized (CRC16.class) {
                if (instance == null) {
                    instance = new CRC16();
                }
            }
        }
        return instance;
    }

    /**
     * Parses every entry as hex, then folds in only the first length bytes, starting from 0xFFFF
     * and using the reflected polynomial 0xA001, one bit at a time.
     */
    public int calcCRC16(String[] arr_buff, int length) {
        int[] arr = new int[21];
        for (int i = 0; i < arr_buff.length; i++) {

            arr[i] = Integer.parseInt(arr_buff[i], 16);
            Log.d("TAG", "calcCRC16: " + arr[i]);
        }
        int len = length;
        int crc = 0xFFFF;
        int i, j;
        for (i = 0; i < len; i++) {
            crc = ((crc ^ arr[i]) & 0xFFFF);
            for (j = 0; j < 8; j++) {
                // An odd low bit means the shifted-out bit was set, so the polynomial is XORed in.
                if ((crc & 0x01) == 1) {
                    crc = (((crc >> 1) ^ 0xA001) & 0xFFFF);
                } else {
                    crc = ((crc >> 1) & 0xFFFF);
                }
            }
        }
        return crc;
    }

    public boolean checkBufCRC(String[] rxBuf) {
        String datastr = "";
        for (int i = 0; i < rxBuf.length; i++) {
            datastr = datastr + rxBuf[i] + " ";
        }
        // The last two entries hold the sent CRC, so only the bytes before them are summed.
        int CRCCALC = calcCRC16(rxBuf, rxBuf.length - 2); // 先计算CRC16
        int CRCH = Integer.parseInt(rxBuf[rxBuf.length - 1], 16); // 提取高位
        int CRCL = Integer.parseInt(rxBuf[rxBuf.length - 2], 16); // 提取低位
        // The CRC is sent low byte first: a frame ending "C5","CD" carries 0xCDC5.
        int CRCRx = CRCH * 256 + CRCL;
        return CRCRx == CRCCALC;
    }

}
