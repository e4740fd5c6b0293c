/*
 * Hosts the connected-device screen: a three-page ViewPager (monitor, parameters, fault) driven by
 * a bottom menu and a Bluetooth status icon. Page changes save the current page state to the
 * "hpmt" SharedPreferences and send a broadcast named after the shown page. A receiver registered
 * in onCreate and removed in onDestroy takes BLE service events and in-app navigation actions. It
 * updates the connection flags and title, and passes incoming data lines through displayData to
 * the shared ReadBluetoothDataCallBack. A self-rescheduling runnable can poll the device every 300
 * ms, and every menu selection cancels it.
 */
package com.norsalio.HPMT30Config_APP.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.base.BaseFragmentActivity;
import com.norsalio.HPMT30Config_APP.menu.FaultFragment;
import com.norsalio.HPMT30Config_APP.menu.MonitorFragment;
import com.norsalio.HPMT30Config_APP.menu.ParametersFragment;
import com.norsalio.HPMT30Config_APP.utils.http.ReadBluetoothDataCallBack;
import com.norsalio.HPMT30Config_APP.utils.tools.CRC16;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
    private LinearLayout menu_1, menu_2, menu_3;
    private TextView menu_text_1, menu_text_2, menu_text_3;
    private ImageView menu_img_1, menu_img_2, menu_img_3;
    private TextView title_text;
    private ImageView bluetooth_contect;
    private ViewPager viewPager;
    /**
     * Page index equals list position: 0 monitor, 1 parameters, 2 fault, matching the menu ids and
     * indices used in onClick and menuSelect.
     */
    private List<Fragment> Fragments;
    private FragmentStatePagerAdapter adapter;
    private ReadBluetoothDataCallBack callBack;
    public Handler handler;
    /**
     * Set to true on each polling tick.
     */
    private boolean isRunning;
    /**
     * Starts false, so the status icon shows disconnected until a connect, discovery or data
     * broadcast sets it.
     */
    private boolean mConnected = false;
    private String TAG = "MainActivity_infos";
    private SharedPreferences share;
    /**
     * Launch mode taken from the "From" extra; "lixian" marks offline use and changes the title
     * and what the scan screen is told.
     */
    private String From = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        share = getSharedPreferences("hpmt", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_main);
        Intent intent = getIntent();
        From = intent.getStringExtra("From");
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setVisibility(View.VISIBLE);
        // The device name is shown first and replaced by the offline label only in "lixian" mode.
        title_text.setText(mBluetoothLeService.connectDeviceName);
        if (From.equals("lixian")) {
            title_text.setText(R.string.offline);
        }
        // Stores the launch mode under "Status" in the shared preferences.
        share.edit().putString("Status", From).commit();
        menu_1 = (LinearLayout) findViewById(R.id.menu_1);
        menu_1.setOnClickListener(this);
        menu_2 = (LinearLayout) findViewById(R.id.menu_2);
        menu_2.setOnClickListener(this);
        menu_3 = (LinearLayout) findViewById(R.id.menu_3);
        menu_3.setOnClickListener(this);
        menu_img_1 = (ImageView) findViewById(R.id.menu_img_1);
        menu_img_2 = (ImageView) findViewById(R.id.menu_img_2);
        menu_img_3 = (ImageView) findViewById(R.id.menu_img_3);
        menu_text_1 = (TextView) findViewById(R.id.menu_text_1);
        menu_text_2 = (TextView) findViewById(R.id.menu_text_2);
        menu_text_3 = (TextView) findViewById(R.id.menu_text_3);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        bluetooth_contect = (ImageView) findViewById(R.id.bluetooth_contect);
        bluetooth_contect.setVisibility(View.VISIBLE);
        bluetooth_contect.setOnClickListener(this);
        Fragments = new ArrayList<Fragment>();
        MonitorFragment menuOne = new MonitorFragment();
        ParametersFragment menuTwo = new ParametersFragment();
        FaultFragment menuThree = new FaultFragment();
        Fragments.add(menuOne);
        Fragments.add(menuTwo);
        Fragments.add(menuThree);
        // getItem hands back the pre-built instances, so each page index always maps to the same
        // fragment object in Fragments.
        adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return Fragments.get(position);
            }

            @Override
            public int getCount() {
                return Fragments.size();
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                int type = viewPager.getCurrentItem();
                // Each page change first saves the current connection flag, so whichever page
                // becomes visible can read it from preferences.
                share.edit().putBoolean("isConnect", application.isConnect).commit();
                menuSelect(type);
                if (type == 0) {
                    String str = "MonitorFragment_show";
                    // The "level" key is 0 only for the monitor page; the parameters and fault
                    // pages both store 1.
                    share.edit().putInt("level", 0).commit();
                    share.edit().putString("broadcast", str).commit();
                    broadcastUpdate(str);
                } else if (type == 1) {
                    String str = "ParametersFragment_show";
                    share.edit().putInt("level", 1).commit();
                    share.edit().putString("broadcast", str).commit();
                    broadcastUpdate(str);
                } else if (type == 2) {
                    String str = "FaultFragment_show";
                    share.edit().putInt("level", 1).commit();
                    share.edit().putString("broadcast", str).commit();
                    broadcastUpdate(str);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        callBack = ReadBluetoothDataCallBack.getInstance();
        handler = new Handler();
        // Selecting the first page programmatically fires no onPageSelected, so the menu is
        // highlighted by hand; this must come after the Handler is created because menuSelect
        // calls handler.removeCallbacks.
        menuSelect(0);
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to this receiver; the matching
        // unregister is in onDestroy.
        ContextCompat.registerReceiver(this, broadcastReceiver, makeGattUpdateIntentFilter(),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        Log.d(TAG, "onCreate: onReceive:actionaction");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Sends an implicit broadcast whose action is the given string, e.g. "MonitorFragment_show"
     * when page 0 is selected.
     */
    private void broadcastUpdate(String updataBroadcast) {
        Intent intent = new Intent(updataBroadcast);
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_1:
                // Tapping the tab of the page already shown does nothing; otherwise the pager
                // moves and onPageSelected does the rest.
                if (viewPager.getCurrentItem() == 0) {
                    return;
                }
                viewPager.setCurrentItem(0);
                break;
            case R.id.menu_2:
                if (viewPager.getCurrentItem() == 1) {
                    return;
                }
                viewPager.setCurrentItem(1);
                break;
            case R.id.menu_3:
                if (viewPager.getCurrentItem() == 2) {
                    return;
                }
                viewPager.setCurrentItem(2);
                break;
            case R.id.bluetooth_contect:
                // When connected, asks before reconnecting; on OK polling is cancelled, the
                // service disconnects, the scan screen opens with From "other" and the global flag
                // is cleared.
                if (application.isConnect) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setMessage(R.string.reconnect);
                    alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            handler.removeCallbacks(runnable);
                            mBluetoothLeService.disconnect();
                            Intent intent = new Intent(MainActivity.this, DeviceScanActivity.class);
                            intent.putExtra("From", "other");
                            startActivity(intent);
                            Log.e(TAG, ": application.isConnect:false ----bluetooth_contect");
                            application.isConnect = false;
                        }
                    });
                    alertDialog.create();
                    alertDialog.show();
                } else {
                    // When not connected, the scan screen is opened directly, passing "lixian"
                    // through in offline mode so that mode is kept, and "other" otherwise.
                    Intent intent = new Intent(this, DeviceScanActivity.class);
                    if (From.equals("lixian")) {
                        intent.putExtra("From", "lixian");
                    } else {
                        intent.putExtra("From", "other");
                    }
                    startActivity(intent);
                }
        }
    }

    /**
     * Highlights the icon and text for the given key after resetMenu has set every label to black;
     * key 3 leaves all three icons unselected. Every branch also cancels the polling runnable, so
     * switching pages stops the 300 ms reads.
     */
    private void menuSelect(int key) {
        resetMenu();
        switch (key) {
            case 0:
                menu_img_1.setBackground(getResources().getDrawable(R.drawable.monitor_select));
                menu_text_1.setTextColor(getResources().getColor(R.color.blue));
                menu_img_2.setBackground(getResources().getDrawable(R.drawable.param));
                menu_img_3.setBackground(getResources().getDrawable(R.drawable.warning));
                handler.removeCallbacks(runnable);
                break;
            case 1:
                menu_img_1.setBackground(getResources().getDrawable(R.drawable.monitor));
                menu_img_2.setBackground(getResources().getDrawable(R.drawable.param_select));
                menu_text_2.setTextColor(getResources().getColor(R.color.blue));
                menu_img_3.setBackground(getResources().getDrawable(R.drawable.warning));
                handler.removeCallbacks(runnable);
                break;
            case 2:
                menu_img_1.setBackground(getResources().getDrawable(R.drawable.monitor));
                menu_img_2.setBackground(getResources().getDrawable(R.drawable.param));
                menu_img_3.setBackground(getResources().getDrawable(R.drawable.warning_select));
                menu_text_3.setTextColor(getResources().getColor(R.color.blue));
                handler.removeCallbacks(runnable);
                break;
            case 3:
                menu_img_1.setBackground(getResources().getDrawable(R.drawable.monitor));
                menu_img_2.setBackground(getResources().getDrawable(R.drawable.param));
                menu_img_3.setBackground(getResources().getDrawable(R.drawable.warning));
                handler.removeCallbacks(runnable);
                break;
        }
    }

    private void resetMenu() {
        menu_text_1.setTextColor(getResources().getColor(R.color.black));
        menu_text_2.setTextColor(getResources().getColor(R.color.black));
        menu_text_3.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Once posted, it reposts itself every 300 ms and sends a read request, until no device
     * address is set or someone removes it from the handler.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "run: " + mBluetoothLeService.connectDeviceAdress);
            if (mBluetoothLeService.connectDeviceAdress == null) {
                return;
            }
            // Rescheduling happens before the read, so a slow read request does not delay the next
            // tick's scheduling.
            handler.postDelayed(this, 300);
            getElevatorStatus();
            isRunning = true;
        }
    };

    /**
     * Takes a space-separated hex line and forwards it to the callback if it passes the checks.
     * Lines with fewer than five tokens are dropped. A second token of "FF" skips the CRC check;
     * for example "01 FF 00 00 00" goes straight to the callback. Any other line goes to the
     * callback only if checkBufCRC accepts its tokens.
     */
    private void displayData(String value_read) {
        if (value_read != null) {
            String[] value = value_read.split(" ");
            if (value.length < 5) {
                Log.e("value_read<5:", value_read);
                return;
            }
            if (value[1].equals("FF")) {
                if (callBack != null) {
                    callBack.invokeMethod(value_read); //调用回调
                }
                return;
            }
            //CRC校验 返回true值校验成功
            if (!CRC16.getInstance().checkBufCRC(value)) {
                Log.e(TAG, "checkBufCRC: " + value_read);
                return;
            }
            Log.e("value_read>5:", value_read);
            if (callBack != null) {
                callBack.invokeMethod(value_read); //调用回调
            }
        }
    }

    /**
     * 更新电梯运行状态
     */
    private void getElevatorStatus() {
        if (mBluetoothLeService != null) {
            // Fixed read request sent on each polling tick; the reply comes back asynchronously as
            // an ACTION_DATA_AVAILABLE broadcast handled by displayData.
            mBluetoothLeService.readBLueToothData("02", "0a", "0000", "00");
        }
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Every broadcast this receiver gets, whatever its action, refreshes the shared
            // timestamp to the current time.
            application.TimeOutTime = System.currentTimeMillis();
            // Connect sets both the local and the application-wide flag; disconnect clears both.
            // Service discovery and data arrival set only the local flag that drives the icon.
            if ("com.norsalio.mtbluetooth.ACTION_GATT_CONNECTED".equals(action)) {
                mConnected = true;
                application.isConnect = true;
            } else if ("com.norsalio.mtbluetooth.ACTION_GATT_DISCONNECTED".equals(action)) {
                mConnected = false;
                Log.e(TAG, ": application.isConnect:false ----ACTION_GATT_DISCONNECTED");
                application.isConnect = false;
                Log.e("Disconnet", action);
            } else if ("com.norsalio.mtbluetooth.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                mConnected = true;
            } else if ("com.norsalio.mtbluetooth.ACTION_DATA_AVAILABLE".equals(action)) {
                mConnected = true;
                displayData(intent.getStringExtra("com.norsalio.mtbluetooth.EXTRA_DATA"));
            } else if ("com.norsalio.mtbluetooth.ACTION_DATA_WRITE".equals(action)) {
                // nothing to do for write confirmations
            } else if ("ToFault".equals(action)) {
                // Switching the pager triggers onPageSelected, which sends the fault page
                // broadcast and updates preferences.
                viewPager.setCurrentItem(2);
            } else if ("ToMonitor".equals(action)) {
                // Returning to the monitor page also puts the device name back in the title,
                // replacing the offline label. Already on it (back from a reconnect), there is no
                // page change to restart the monitor, so it is told directly.
                if (viewPager.getCurrentItem() == 0) {
                    share.edit().putBoolean("isConnect", application.isConnect).commit();
                    broadcastUpdate("MonitorFragment_show");
                }
                viewPager.setCurrentItem(0);
                title_text.setText(mBluetoothLeService.connectDeviceName);
            } else if ("Finish_Lixian".equals(action)) {
                Log.d(TAG, "onReceive: onReceive:actionaction Finish_Lixian" + mBluetoothLeService.connectDeviceName);
                title_text.setText(mBluetoothLeService.connectDeviceName);
            } else if ("bleGattCharacteristic == null".equals(action)) {
                // Stops the polling loop when the service reports this action.
                handler.removeCallbacks(runnable);
            }
            // Runs for every action, so the status icon follows mConnected after each broadcast,
            // including the navigation ones.
            getBluetoothConnectStatu(bluetooth_contect, mConnected);
        }
    };

    /**
     * Lists every action the receiver's branches test, covering the BLE service events and the
     * in-app navigation signals; an action missing here never reaches onReceive.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        //        不同的广播通过action 区分。
        intentFilter.addAction("com.norsalio.mtbluetooth.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.norsalio.mtbluetooth.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.norsalio.mtbluetooth.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.norsalio.mtbluetooth.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.norsalio.mtbluetooth.ACTION_DATA_WRITE");
        intentFilter.addAction("ToFault");
        intentFilter.addAction("ToMonitor");
        intentFilter.addAction("Finish_Lixian");
        intentFilter.addAction("bleGattCharacteristic == null");
        return intentFilter;
    }

    /**
     * Looks up the "_data" column for the Uri and returns its first row. It returns null when the
     * query gives no cursor or no rows. getColumnIndexOrThrow throws if the provider lacks that
     * column. The finally block closes the cursor on every path, including exceptions.
     */
    public String getFilePath(Context context, Uri
            uri) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };
        try {
            cursor = context.getContentResolver().query(uri, projection, null
                    , null, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only FILE_SELECT_CODE (220) with RESULT_OK is handled; the picked Uri is forwarded as a
        // string in a "DownloadActivity_get_file" broadcast.
        if (requestCode == DownloadActivity.FILE_SELECT_CODE && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            String str = "DownloadActivity_get_file";
            Intent intent = new Intent(str);
            // The Uri travels as a string in the "Uri" extra, so the receiver has to parse it
            // back.
            intent.putExtra("Uri", uri.toString());
            sendBroadcast(intent);
        }
    }
}
