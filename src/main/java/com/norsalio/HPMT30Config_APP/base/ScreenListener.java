/*
 * Turns the system's screen-on, screen-off and unlock broadcasts into calls on a single
 * ScreenStateListener. begin stores the listener and registers the inner receiver on the context
 * given to the constructor. unregisterListener undoes this, and the isRegistered flag keeps the
 * two calls paired so the receiver is unregistered at most once.
 */
package com.norsalio.HPMT30Config_APP.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports screen on, screen off and unlock (user present) to one listener through a receiver
 * registered on the given context.
 */
public class ScreenListener {
    private Context mContext;
    private ScreenBroadcastReceiver mScreenReceiver;
    private ScreenStateListener mScreenStateListener;
    private boolean isRegistered;

    public ScreenListener(Context context) {
        mContext = context;
        mScreenReceiver = new ScreenBroadcastReceiver();
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
                mScreenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
                mScreenStateListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
                mScreenStateListener.onUserPresent();
            }
        }
    }

    /**
     * 开始监听screen状态
     */
    public void begin(ScreenStateListener listener) {
        // Set before registering, because onReceive calls the listener without a null check.
        mScreenStateListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen on and off are only delivered to receivers registered in code, not to ones
        // declared in the manifest; with no handler given, onReceive runs on the main thread.
        mContext.registerReceiver(mScreenReceiver, filter);
        isRegistered = true;
    }

    /**
     * 停止监听screen状态; does nothing if not registered, so repeated calls are safe.
     */
    public void unregisterListener() {
        if (isRegistered) {
            mContext.unregisterReceiver(mScreenReceiver);
            isRegistered = false;
        }
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
