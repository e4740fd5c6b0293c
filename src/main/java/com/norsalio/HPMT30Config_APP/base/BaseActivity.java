/*
 * Base for the app's screens. On creation each activity registers with MyApplication, picks up the
 * shared Bluetooth service and the private "hpmt" preferences, and starts a screen-state listener.
 * The idle check OperationOverTime compares the current time with the application's TimeOutTime
 * and opens the Bluetooth login screen once five minutes have passed. It runs when the user
 * unlocks the device, and when the app returns to the foreground: onStop sets a flag that onResume
 * then consumes. The class also offers a single shared progress dialog, a language-code helper,
 * and a two-press exit on Back that is governed by level.
 */
package com.norsalio.HPMT30Config_APP.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.activity.LoginBleActivity;
import com.norsalio.HPMT30Config_APP.bluetooth.BluetoothLeService;
import com.norsalio.HPMT30Config_APP.utils.http.ReadBluetoothDataCallBack;
import com.norsalio.HPMT30Config_APP.utils.tools.ShowAlert;

import java.util.List;
import java.util.Locale;

public class BaseActivity extends Activity {

    protected MyApplication application;
    /**
     * Taken from MyApplication in onCreate; it is null if the service binding had not connected by
     * then.
     */
    public BluetoothLeService bluetoothLeService;
    public ReadBluetoothDataCallBack callBack;
    public SharedPreferences share;
    private ScreenListener screenListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (MyApplication) getApplication();
        application.addActivity(this);
        bluetoothLeService = application.getBleServer();
        share = getSharedPreferences("hpmt", MODE_PRIVATE);
        /**
         *监听屏幕状态
         */
        screenListener = new ScreenListener(this);
        Log.d(TAG, "onCreate: onReceive:actionaction screenListener.begin");
        // Only onUserPresent acts: unlocking the device reruns the idle check, while screen-on and
        // screen-off events are ignored.
        screenListener.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {
            }

            @Override
            public void onScreenOff() {

            }

            @Override
            public void onUserPresent() {
                Log.e(TAG, "onUserPresent");
                OperationOverTime();
            }
        });
    }

    /**
     * 显示进度条
     */
    public ProgressDialog progressDialog;

    public void showProgressDialog(Context context, String msg) {
        Log.d(TAG, "showProgressDialog: " + progressDialog);
        // Only one dialog exists at a time. A call made while one is showing is ignored, so its
        // message is not updated.
        if (progressDialog != null) {
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * 关闭进度条
     */
    public void closeProgressDialog() {
        Log.d(TAG, "closeProgressDialog: ");
        // Nulling the field lets the next showProgressDialog create a new dialog. With no dialog
        // open, this does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * 更改蓝牙连接状态图片
     */
    public void getBluetoothConnectStatu(ImageView bluetoothImg, boolean bluetoothOpenStatu) {
        if (bluetoothOpenStatu) {
            bluetoothImg.setImageResource(R.drawable.connect);
        } else {
            bluetoothImg.setImageResource(R.drawable.disconnect);
        }
    }

    /**
     * 返回应用语言
     */
    public String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String languageFull = locale.toString();
        Log.d(TAG, "getLanguage: " + language);
        // Traditional Chinese locales (region TW, HK or MO, or a Hant script in the locale string)
        // map to zh#Hant, other Chinese locales to zh, and any other locale returns its plain
        // language code. For example, en_US gives en and zh_TW gives zh#Hant.
        if ("zh".equals(locale.getLanguage()) && (locale.toString().contains("TW") || languageFull.contains("Hant") || languageFull.contains("HK") || languageFull.contains("MO"))) {
            language = "zh#Hant";
        } else if ("zh".equals(locale.getLanguage())) {
            language = "zh";
        }
        return language;
    }

    /**
     * 检测操作是否超时(5分钟)
     */
    public void OperationOverTime() {
        // TimeOutTime is compared against System.currentTimeMillis(). 5 * 60 * 1000 = 300000 ms,
        // so a stamp 6 minutes old triggers the redirect and one 4 minutes old does nothing.
        long timeOut = System.currentTimeMillis() - application.TimeOutTime;
        if (timeOut >= (5 * 60 * 1000)) {
            // Sends the user back to the login screen only while a device is connected, and once:
            // the pages hosted in the main screen's tabs leave it to the main screen.
            if (application.isConnect && getParent() == null) {
                Intent intent = new Intent(BaseActivity.this, LoginBleActivity.class);
                intent.putExtra("From", "other");
                startActivity(intent);
            }

        }
    }

    /**
     * Time of the last Back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long extiTime;

    /**
     * Back goes through the exit guard only while level is 1. Any other key, or Back at another
     * level, resets level to 1 and falls through to the default handling.
     */
    public int level = 1;
    private String TAG = "BaseActivity_infos";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && level == 1) {
            // Presses more than 2000 ms apart only show the toast and restart the window. A second
            // press within 2 s asks for confirmation, and confirming finishes this activity and
            // exits the whole app.
            if (System.currentTimeMillis() - extiTime > 2000) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.exit_toadt), Toast.LENGTH_SHORT).show();
                extiTime = System.currentTimeMillis();
            } else {
                ShowAlert.ShowAlertDialog(BaseActivity.this, R.string.warm_hint, R.string.exit_sure, new ShowAlert.DialogOnClick() {
                    @Override
                    public void ClickSure() {
                        finish();
                        application.exit();
                    }

                    @Override
                    public void ClickCancel() {

                    }
                });
            }
            // Consuming the event keeps the default Back handling from finishing the activity
            // before the user confirms.
            return true;
        } else {
            level = 1;
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface OnKeyDownEvent {
        void back();
    }

    public void ChangeListener(OnKeyDownEvent onKeyDownEvent) {
        this.onKeyDownEvent = onKeyDownEvent;
    }

    public OnKeyDownEvent onKeyDownEvent;

    /**
     * Set when onStop finds the app in the background; onResume clears it and runs the idle check
     * once.
     */
    public boolean onForeground;

    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        // Only this app's own process at foreground importance counts as foreground. A null
        // process list is treated as background.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    protected void onStop() {
        super.onStop();
        if (!isAppOnForeground()) {
            //app 进入后台
            onForeground = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (onForeground) {
            onForeground = false;
            //app 回到前台
            OperationOverTime();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with begin() in onCreate, so the screen listener does not outlive the activity.
        screenListener.unregisterListener();
        Log.d(TAG, "onCreate: onReceive:actionaction unregisterListener");
    }
}
