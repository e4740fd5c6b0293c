/*
 * Scans for Bluetooth LE devices, lists them, and connects to the one the user taps. onCreate
 * checks for BLE support, gets the adapter, wires the views in InitView (which also registers the
 * GATT broadcast receiver), and clears stored entries for the "F" and "YYH" parameter groups.
 * Tapping scan first checks that location and Bluetooth are on, then requests the Android 12
 * permissions or scans directly. Scan results go into two parallel lists that back the list
 * adapter. Tapping a row stops the scan, asks bluetoothLeService to connect and arms a 10-second
 * timeout, while the receiver reacts to connect and disconnect broadcasts and moves on to
 * LoginBleActivity once connected.
 */
package com.norsalio.HPMT30Config_APP.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.adapter.BluetoothListAdapter;
import com.norsalio.HPMT30Config_APP.base.BaseActivity;
import com.norsalio.HPMT30Config_APP.dbhelp.DBHelper;
import com.norsalio.HPMT30Config_APP.dbhelp.superParam;
import com.norsalio.HPMT30Config_APP.model.Device;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class DeviceScanActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Value of the "From" extra; it controls whether the back and offline buttons show and is
     * passed on to LoginBleActivity.
     */
    private String From;
    private ListView device_list;
    private ProgressBar search_progressBar;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothListAdapter bluetoothListAdapter;
    private ImageButton back_imgButton;
    private RelativeLayout lixian_btn;
    private RelativeLayout scan_bluetooth;
    private TextView title_text;
    private TextView scan_text;
    /**
     * The three Android 12 Bluetooth runtime permissions; requestEach reports one result per
     * permission to initPermission.
     */
    String[] permissions = {
            Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN};
    /**
     * Rows shown by bluetoothListAdapter; index i here is the Device built for the BluetoothDevice
     * at index i in deviceArrayList2, so both lists must be cleared and appended together.
     */
    private ArrayList<Device> deviceArrayList = new ArrayList<>();
    /**
     * Used only for contains/indexOf lookups, which find the matching row in deviceArrayList.
     */
    private ArrayList<BluetoothDevice> deviceArrayList2 = new ArrayList<>();
    /**
     * Time of the last accepted offline-button tap, used for a 2000 ms debounce.
     */
    private long clickTime = 0;
    private String TAG = "DeviceScanActivity_infos";
    /**
     * Set whenever searchBluetooth starts or stops a scan.
     */
    private boolean isSearch = false;
    /**
     * Set by the receiver on connect and disconnect broadcasts.
     */
    private boolean haveConnect = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_search);
        // The activity must be started with extras holding a non-null "From", since InitView calls
        // From.equals on it.
        From = getIntent().getExtras().getString("From");
        Log.d(TAG, "onCreate: " + From);
        // Without the BLE feature the activity finishes and returns before any view or adapter is
        // set up.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        InitView();
        // Stored values keyed by each superParam's argsParam are removed on every creation of this
        // screen, so nothing carries over from an earlier connection.
        List<superParam> firstList_F = getFirstItem("F");
        List<superParam> firstList_YYH = getFirstItem("YYH");
        for (int i = 0; i < firstList_F.size(); i++) {
            share.edit().remove(firstList_F.get(i).getArgsParam()).commit();
        }
        for (int i = 0; i < firstList_YYH.size(); i++) {
            share.edit().remove(firstList_YYH.get(i).getArgsParam()).commit();
        }
    }

    private void InitView() {
        title_text = findViewById(R.id.title_text);
        title_text.setVisibility(View.VISIBLE);
        title_text.setText(R.string.bluetooth);
        lixian_btn = findViewById(R.id.lixian_btn);
        lixian_btn.setOnClickListener(this);
        scan_text = findViewById(R.id.scan_text);
        back_imgButton = findViewById(R.id.back_imgButton);
        back_imgButton.setImageResource(R.drawable.back);
        back_imgButton.setOnClickListener(this);
        Log.d(TAG, "InitView: " + From);
        // The back button is hidden when arriving from "login" or "Monitor", and the offline
        // button appears only for "login".
        if (From.equals("login") || From.equals("Monitor")) {
            back_imgButton.setVisibility(View.INVISIBLE);
        } else {
            back_imgButton.setVisibility(View.VISIBLE);
        }
        if (From.equals("login")) {
            lixian_btn.setVisibility(View.VISIBLE);
        } else {
            lixian_btn.setVisibility(View.GONE);
        }
        search_progressBar = findViewById(R.id.search_progressBar);
        device_list = findViewById(R.id.device_list);
        bluetoothListAdapter = new BluetoothListAdapter(this, deviceArrayList);
        device_list.setAdapter(bluetoothListAdapter);
        device_list.setOnItemClickListener(this);
        // Registered here and unregistered in onDestroy.
        registerReceiver(broadcastReceiver, makeGattUpdateIntentFilter());
        scan_bluetooth = findViewById(R.id.scan_bluetooth);
        scan_bluetooth.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.scan_bluetooth:
                //蓝牙没打开时，会跳转到系统打开蓝牙并返回
                if (isNeedOpen(this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        initPermission();//android12动态申请权限
                    } else {
                        searchBluetooth(true);//扫描蓝牙
                    }
                }
                break;
            case R.id.lixian_btn:
                // Debounce: a second tap 1500 ms after the first returns here; one 2500 ms later
                // goes through.
                if (System.currentTimeMillis() - clickTime < 2000) return;
                clickTime = System.currentTimeMillis();
                // The scan is stopped before opening MainActivity in offline mode.
                searchBluetooth(false);
                if (!From.equals("lixian")) {
                    Intent ToMain = new Intent(DeviceScanActivity.this, MainActivity.class);
                    ToMain.putExtra("From", "lixian");
                    startActivity(ToMain);
                }
                break;
            case R.id.back_imgButton:
                // When opened from LoginBle, backing out reconnects to the last connected address
                // before finishing.
                if (From.equals("LoginBle")) {//返回后自动重连
                    showProgressDialog(DeviceScanActivity.this, getResources().getString(R.string.contecting_blutooth));
                    if (bluetoothLeService.connectDeviceAdress != null) {
                        bluetoothLeService.connect(bluetoothLeService.connectDeviceAdress);
                    }
                }
                finish();
                break;
        }
    }

    /**
     * Counts permission results that were denied with the rationale suppressed; every third one
     * shows a toast and resets the count.
     */
    private int time = 0;

    /**
     * Each emitted result is handled on its own, so every granted permission calls
     * searchBluetooth(true). If all three are permanently denied in one request, the third result
     * brings time to 3 and shows the settings warning.
     */
    private void initPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .requestEach(permissions)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            searchBluetooth(true);
                        } else if (!permission.shouldShowRequestPermissionRationale) {
                            time++;
                            if (time == 3) {
                                time = 0;
                                Toast.makeText(DeviceScanActivity.this, R.string.setting_warn_nearBle, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * 开始或停止扫描蓝牙
     */
    private void searchBluetooth(boolean search) {
        // Starting clears both lists, so rows from an earlier scan disappear; stopping swaps the
        // progress bar back for the hint text.
        if (search) {
            deviceArrayList.clear();
            deviceArrayList2.clear();
            search_progressBar.setVisibility(View.VISIBLE);
            scan_text.setVisibility(View.GONE);
            isSearch = true;
            bluetoothAdapter.startLeScan(leScanCallback);
        } else {
            isSearch = false;
            bluetoothAdapter.stopLeScan(leScanCallback);
            search_progressBar.setVisibility(View.GONE);
            scan_text.setVisibility(View.VISIBLE);
        }
        // Rebuilds the options menu after each start or stop.
        invalidateOptionsMenu();
    }


    /**
     * Reads the superParam rows for group id from the DBHelper singleton.
     */
    public List<superParam> getFirstItem(String id) {
        List<superParam> list = DBHelper.getInstance(this).getsuperParams(id);
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick: " + parent);
        showProgressDialog(DeviceScanActivity.this, getResources().getString(R.string.contecting_blutooth));
        // position indexes deviceArrayList because that list backs the adapter.
        Device device = deviceArrayList.get(position);
        if (device == null) return;
        // The scan is stopped before the connection attempt.
        searchBluetooth(false);
        bluetoothLeService.connect(device.getAddress());
        // Any earlier pending timeout is cancelled so only one is active; tapping two devices 3 s
        // apart makes the timeout fire 10 s after the second tap.
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
            mHandler = null;
        }
        mHandler = new Handler();
        mHandler.postDelayed(runnable, 10 * 1000);
    }

    private Handler mHandler;


    /**
     * 扫描蓝牙回调
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] bytes) {
            Device device = new Device();
            device.setAddress(bluetoothDevice.getAddress());
            device.setName(bluetoothDevice.getName());
            device.setRssi(rssi);
            try {
                if (deviceArrayList == null || deviceArrayList2 == null)
                    return;
                if (device.getName() == null) {
                    return;
                }
                if (deviceArrayList2.contains(bluetoothDevice)) {
                    deviceArrayList.get(deviceArrayList2.indexOf(bluetoothDevice)).setRssi(rssi);
                } else {
                    deviceArrayList.add(device);
                    deviceArrayList2.add(bluetoothDevice);
                }
                bluetoothListAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Connection timeout posted by onItemClick; it acts only while progressDialog is non-null,
     * showing a toast and closing the dialog.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null) {
                Toast.makeText(DeviceScanActivity.this, R.string.content_time_out, Toast.LENGTH_SHORT)
                        .show();
                closeProgressDialog();
                mHandler = null;
            }
        }
    };

    /**
     * The receiver gets only intents carrying one of these five actions.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norsalio.mtbluetooth.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.norsalio.mtbluetooth.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.norsalio.mtbluetooth.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.norsalio.mtbluetooth.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.norsalio.mtbluetooth.ACTION_DATA_WRITE");
        return intentFilter;
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any of the listed broadcasts closes the connecting dialog before the action is
            // checked.
            closeProgressDialog();
            final String action = intent.getAction();
            // Once connected, the app is flagged as connected, LoginBleActivity opens with the
            // same "From" value, and this screen finishes.
            if ("com.norsalio.mtbluetooth.ACTION_GATT_CONNECTED".equals(action)) {
                haveConnect = true;
                application.isConnect = true;
                Intent toLoginBle = new Intent(DeviceScanActivity.this, LoginBleActivity.class);
                toLoginBle.putExtra("From", From);
                startActivity(toLoginBle);
                finish();
            } else if ("com.norsalio.mtbluetooth.ACTION_GATT_DISCONNECTED".equals(action)) {
                haveConnect = false;
                Log.e(TAG, ": application.isConnect:false---ACTION_GATT_DISCONNECTED");
                application.isConnect = false;
            } else if ("com.norsalio.mtbluetooth.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // Service discovery and incoming data also mark the app as connected.
                application.isConnect = true;
            } else if ("com.norsalio.mtbluetooth.ACTION_DATA_AVAILABLE".equals(action)) {
                application.isConnect = true;
            } else if ("com.norsalio.mtbluetooth.ACTION_DATA_WRITE".equals(action)) {
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running scan and unregisters the receiver registered in InitView.
        searchBluetooth(false);
        unregisterReceiver(broadcastReceiver);

    }

    /**
     * Returns true only when at least one of the GPS or network location providers is enabled and
     * the Bluetooth adapter is enabled. If both providers are off, a dialog offers the location
     * settings screen; if Bluetooth is off, the system enable request is launched. Both of these
     * cases use request code 1 and return false.
     */
    private boolean isNeedOpen(Context context) {
        boolean gps = false;
        boolean network = false;
        LocationManager locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
        gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gps && !network) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.setting_warn_gps)
                    .setMessage(R.string.setting_warn_usingGps)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent enableLocate = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(enableLocate, 1);
                        }
                    }).setNegativeButton(R.string.cancel, null)
                    .show();
            return false;
        } else if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
            return false;
        }
        return true;
    }
}
