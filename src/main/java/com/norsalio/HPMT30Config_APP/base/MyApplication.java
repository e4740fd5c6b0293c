/*
 * Holds app-wide state for the activities. At startup it binds the Bluetooth LE service and calls
 * the service's init() once connected, and it opens the local SQLite database through DaoMaster
 * and DaoSession, which static getters hand out. It also keeps every activity registered by
 * BaseActivity, plus the connection flag and the idle timestamp that the timeout check reads.
 * exit() finishes the registered activities, disconnects, closes and unbinds the service, and then
 * ends the process.
 */
package com.norsalio.HPMT30Config_APP.base;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.norsalio.HPMT30Config_APP.bluetooth.BluetoothLeService;
import com.norsalio.HPMT30Config_APP.dbhelp.DaoMaster;
import com.norsalio.HPMT30Config_APP.dbhelp.DaoSession;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {
    /**
     * Filled by BaseActivity.onCreate; exit() walks it to finish every registered activity.
     */
    private List<Activity> activityList = new LinkedList<Activity>();

    private static DaoSession daoSession;
    private static DaoMaster daoMaster;
    private static DaoMaster.DevOpenHelper helper;
    public  BluetoothLeService bluetoothLeService;
    private SQLiteDatabase db;
    public boolean isConnect;


    /**
     * Compared with System.currentTimeMillis() in BaseActivity.OperationOverTime.
     */
    public long TimeOutTime = 0; //操作超时时间
    public ArrayList<String> mcuCodeArr = new ArrayList<>();
    private String TAG = "MyApplication_infos";

    public MyApplication() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        initApplication();
    }

    private void initApplication() {
        Intent intent = new Intent(this, BluetoothLeService.class);
        // BIND_AUTO_CREATE starts the service if needed. The reference arrives asynchronously in
        // onServiceConnected, so getBleServer() returns null until then.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Create in SQLite database
        helper = new DaoMaster.DevOpenHelper(this, "Param_info-db", null);
        // The writable database backs a single DaoMaster and session, which are shared through the
        // static getters.
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    protected final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            bluetoothLeService.init();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public static DaoMaster getBleDaoMaster() {
        return daoMaster;
    }

    /**
     * Builds a session lazily if none exists, which relies on initApplication having set daoMaster
     * first.
     */
    public static DaoSession getBleDaoSession() {
        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = getBleDaoMaster();
            }
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }
    public BluetoothLeService getBleServer() {
        return bluetoothLeService;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    // 遍历所有Activity并finish
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // Null when the service never connected or was already released; in that case the teardown
        // is skipped.
        if (bluetoothLeService != null){
            bluetoothLeService.disconnect();
            bluetoothLeService.close();
        }
        destory();
        // Ends the process after the teardown, so nothing after exit() runs.
        System.exit(0);
    }

    public void destory() {
        if (bluetoothLeService != null) {
            unbindService(serviceConnection);
            // Clearing the field after unbinding keeps a second destory() call from unbinding
            // again.
            bluetoothLeService = null;
        }
    }

}
