/*
 * Relays Bluetooth data through one process-wide instance to a single registered listener. Code
 * that reads or writes data calls invokeMethod or writeData, and the listener set with
 * setOnCallBack receives it. While no listener is set, the data is dropped without error.
 */
package com.norsalio.HPMT30Config_APP.utils.http;

public class ReadBluetoothDataCallBack {
    static ReadBluetoothDataCallBack mbBack;
    private ReadBluetoothDataCallBack() {
    }

    /**
     * Creates the instance lazily on first call and hands back that same object afterwards.
     */
    public static ReadBluetoothDataCallBack getInstance() {

        if (mbBack == null) {

            mbBack = new ReadBluetoothDataCallBack();
        }

        return mbBack;
    }

    public void invokeMethod(String data) {

        if (mCallback != null) {
            mCallback.readDataFromBlutooth(data);
        }
    }
    public void writeData(String data) {

        if (mCallback != null) {
            mCallback.writeDataToBlutooth(data);
        }
    }

    // 回调方法都在这里
    public interface onReadBlutoothData {

        void readDataFromBlutooth(String data);
        void writeDataToBlutooth(String data);
    }

    private onReadBlutoothData mCallback;

    /**
     * Replaces any earlier listener, since only one is held at a time.
     */
    public void setOnCallBack(onReadBlutoothData callback) {
        mCallback = callback;
    }

    public void removeCallBack() {
        mCallback = null;
    }
}
