package com.norsalio.HPMT30Config_APP.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.activity.LoginBleActivity;
import com.norsalio.HPMT30Config_APP.bluetooth.BluetoothLeService;
import com.norsalio.HPMT30Config_APP.utils.tools.ShowAlert;

import java.util.List;

/**
 * BaseActivity's twin for the tabbed main screen (androidx fragments need a FragmentActivity):
 * registers with MyApplication, picks up the BLE service, opens the "hpmt" preferences and
 * rechecks the idle timeout on unlock and on return to the foreground. The back key is decided
 * by the "level" and "broadcast" preferences that the tabs write.
 */
public class BaseFragmentActivity extends FragmentActivity {

    protected MyApplication application;
    public BluetoothLeService mBluetoothLeService;
    public SharedPreferences share;
    private ScreenListener screenListener;
    private long extiTime;
    private boolean onForeground;
    private String TAG = "BaseFragmentActivity_infos";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (MyApplication) getApplication();
        application.addActivity(this);
        // Read once, like BaseActivity: null if the service binding has not completed yet.
        mBluetoothLeService = application.getBleServer();
        share = getSharedPreferences("hpmt", MODE_PRIVATE);
        // The screen opens on the monitor page (level 0); a level left over from an earlier run
        // would otherwise turn its back key into a back broadcast.
        share.edit().putInt("level", 0).commit();
        screenListener = new ScreenListener(this);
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
     * 检测操作是否超时(5分钟), as BaseActivity.OperationOverTime.
     */
    private void OperationOverTime() {
        long timeOut = System.currentTimeMillis() - application.TimeOutTime;
        if (timeOut >= (5 * 60 * 1000)) {
            if (application.isConnect) {
                Intent intent = new Intent(BaseFragmentActivity.this, LoginBleActivity.class);
                intent.putExtra("From", "other");
                startActivity(intent);
            }
        }
    }

    /**
     * Back on the monitor page ("level" 0) is BaseActivity's double-back exit. On the other tabs
     * ("level" 1) it sends the shown child page's action plus "_back", e.g.
     * "ParametersParamSetActivity_show_back"; that page then steps back or returns to monitor.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (share.getInt("level", 0) == 0) {
                if (System.currentTimeMillis() - extiTime > 2000) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.exit_toadt), Toast.LENGTH_SHORT).show();
                    extiTime = System.currentTimeMillis();
                } else {
                    ShowAlert.ShowAlertDialog(BaseFragmentActivity.this, R.string.warm_hint, R.string.exit_sure, new ShowAlert.DialogOnClick() {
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
            } else {
                String action = share.getString("broadcast", "") + "_back";
                Log.d(TAG, "onKeyDown: " + action);
                sendBroadcast(new Intent(action));
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same test as BaseActivity.isAppOnForeground.
     */
    private boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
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
        screenListener.unregisterListener();
    }
}
