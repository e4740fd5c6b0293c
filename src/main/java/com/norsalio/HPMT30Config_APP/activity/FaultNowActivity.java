/*
 * Shows the device's current fault together with its name, reason and solution from the local help
 * table. When connected, a "FaultNowActivity_show" broadcast registers this activity for Bluetooth
 * replies, posts one read request after 500 ms and shows a dialog that an untracked runnable
 * closes after 10 s. readDataFromBlutooth fills the four text views and closes the dialog;
 * runnable2, rearmed on each handled reply, then cancels any request still queued. The back action
 * broadcasts "ToMonitor" and cancels the pending request.
 */
package com.norsalio.HPMT30Config_APP.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.base.BaseActivity;
import com.norsalio.HPMT30Config_APP.dbhelp.DBHelper;
import com.norsalio.HPMT30Config_APP.dbhelp.faultHelp;
import com.norsalio.HPMT30Config_APP.utils.http.ReadBluetoothDataCallBack;
import com.norsalio.HPMT30Config_APP.utils.tools.DecimalToHex;

import java.util.ArrayList;
import java.util.List;

public class FaultNowActivity extends BaseActivity implements ReadBluetoothDataCallBack.onReadBlutoothData {

    private Handler handler = new Handler();
    private TextView fault_code, fault_name, fault_reason, fault_way;
    private List<faultHelp> helpData = new ArrayList<>();
    private String TAG = "FaultNowActivity_infos";
    /**
     * Sends a single read. Nothing reposts it, so each show broadcast produces at most one
     * request.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            writeBluethData();
        }
    };

    /**
     * Cancels a request still queued, 500 ms after a handled reply.
     */
    Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(runnable);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fault_now);
        // Assigned before the receiver is registered, because onReceive reads "isConnect" from it.
        share = getSharedPreferences("hpmt", MODE_PRIVATE);
        registerReceiver(broadcastReceiver, makeGattUpdateIntentFilter());
        helpData = getHelpData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    private void initView() {
        fault_code = (TextView) findViewById(R.id.fault_code);
        fault_name = (TextView) findViewById(R.id.fault_name);
        fault_reason = (TextView) findViewById(R.id.fault_reason);
        fault_way = (TextView) findViewById(R.id.fault_way);
    }

    private void writeBluethData() {
        if (bluetoothLeService == null) {
            return;
        }
        // The third argument joins the hex strings of 9 and 4, the same index FaultHistoryActivity
        // requests first.
        bluetoothLeService.readBLueToothData("02", "03", DecimalToHex
                .decimalToHexString(9) + DecimalToHex.decimalToHexString(4), "01");

    }

    public List<faultHelp> getHelpData() {
        List<faultHelp> data = DBHelper.getInstance(this).getHelpData();
        return data;
    }

    @Override
    public void readDataFromBlutooth(String content) {
        String[] con = content.split(" ");
        faultHelp help = null;
        // Cleared first so that only the runnable2 posted below stays pending.
        handler.removeCallbacks(runnable2);
        // Replies shorter than eight fields are ignored and leave the dialog open until the 10 s
        // close.
        if (con.length < 8) {
            return;
        }
        if (con[1].equals("03")) {
            // Fields 5 and 6 are joined as hex; for example, "00" and "64" give 100. That value is
            // shown as "100", not "-Lu-", because helpData is not rewritten in this activity.
            int number = Integer.parseInt(con[5] + con[6], 16);
            Log.e("content", number + "");
            // Zero means no active fault: the green no-fault text is shown and the other fields
            // are cleared.
            if (number == 0) {
                fault_name.setText(getResources().getString(R.string.current_no_fault));
                fault_name.setTextColor(getResources().getColor(R.color.green));
                fault_code.setText("");
                fault_reason.setText("");
                fault_way.setText("");
            } else {
                // The catch handles exceptions such as a NumberFormatException from a non-numeric
                // help code and shows request_fail. Views set before the throw keep their new
                // values.
                try {
                    // The loop does not break, so with duplicate codes the last match fills the
                    // views. The code is shown without an "E" prefix.
                    for (int j = 0; j < helpData.size(); j++) {
                        if (Integer.parseInt(helpData.get(j).getCode()) == number) {
                            help = helpData.get(j);
                            fault_code.setText(help.getCode());
                            fault_name.setText(help.getName());
                            fault_name.setTextColor(getResources().getColor(R.color.red));
                            Log.e("errorName", help.getName());

                            fault_reason.setText(help.getReason());
                            fault_way.setText(help.getSolution());

                        }
                    }
                    // For a code not in the table, the view shows "E" plus the number (37 gives
                    // "E37") and the other fields hold single spaces.
                    if (help == null) {
                        fault_name.setText(" ");
                        fault_name.setTextColor(getResources().getColor(R.color.red));
                        fault_code.setText("E" + number);
                        fault_reason.setText(" ");
                        fault_way.setText(" ");
                    }
                } catch (Exception e) {
                    Log.e("error", e.toString());
                    Toast.makeText(this, R.string.request_fail, Toast.LENGTH_SHORT).show();

                }
            }
            // Reposted only for "03" replies, after any earlier one was removed above.
            handler.postDelayed(runnable2, 500);
        }
        // Runs for any reply with eight or more fields, even one whose second field is not "03".
        closeProgressDialog();

    }

    @Override
    public void writeDataToBlutooth(String content) {

    }

    private SharedPreferences share;

    /**
     * Registers this activity on the instance returned by getInstance so that replies reach
     * readDataFromBlutooth.
     */
    private void setCallBack() {
        callBack = ReadBluetoothDataCallBack.getInstance();
        callBack.setOnCallBack(this);
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.i(TAG, "onReceive:onReceive:actionaction " + action);

            if (action.equals("FaultNowActivity_show")) {
                if (!share.getBoolean("isConnect", false)) {
                    return;
                }
                setCallBack();
                handler.postDelayed(runnable, 500);
                showProgressDialog(FaultNowActivity.this, getResources().getString(R.string.get_data_ontime));
                // This close is not tracked, so it runs 10 s later whether or not a reply has
                // already closed the dialog.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                    }
                }, 10000);
            } else if (action.equals("FaultNowActivity_show_back")) {
                Intent intent1 = new Intent("ToMonitor");
                sendBroadcast(intent1);
                // Cancels the request if the back action arrives within its 500 ms delay.
                handler.removeCallbacks(runnable);
            }
        }
    };

    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("FaultNowActivity_show");
        intentFilter.addAction("FaultNowActivity_show_back");
        return intentFilter;
    }
}
