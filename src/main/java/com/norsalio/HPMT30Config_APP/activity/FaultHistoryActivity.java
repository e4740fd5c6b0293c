/*
 * Reads five fault history records from the device over Bluetooth, one request at a time, and
 * lists them, linking known codes to their help rows. A "FaultHistoryActivity_show" broadcast
 * starts a round: it resets state, shows a dialog, arms the 10 s loadingFail timeout and posts
 * runnable. runnable calls writeBluetoothData, which sends the request for sendData[position]. The
 * reply reaches readDataFromBlutooth, which appends a FaultHistoryModel and posts runnable again
 * 300 ms later. A round ends when position passes 4 with exactly five entries, or when loadingFail
 * sets isFinish; position, times, isFinish and HistoryData are the state these callbacks share.
 */
package com.norsalio.HPMT30Config_APP.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.adapter.FaultHistoryAdapter;
import com.norsalio.HPMT30Config_APP.base.BaseActivity;
import com.norsalio.HPMT30Config_APP.dbhelp.DBHelper;
import com.norsalio.HPMT30Config_APP.dbhelp.faultHelp;
import com.norsalio.HPMT30Config_APP.model.FaultHistoryModel;
import com.norsalio.HPMT30Config_APP.utils.http.ReadBluetoothDataCallBack;
import com.norsalio.HPMT30Config_APP.utils.tools.DecimalToHex;

import java.util.ArrayList;
import java.util.List;

public class FaultHistoryActivity extends BaseActivity implements View.OnClickListener, ReadBluetoothDataCallBack.onReadBlutoothData {

    private FaultHistoryAdapter adapter;
    /**
     * Backs the adapter. Entries are added as replies arrive, but the adapter is notified only at
     * round start and when a full round of five completes.
     */
    private ArrayList<FaultHistoryModel> HistoryData = new ArrayList<>();
    private boolean getHistory = false;
    private List<faultHelp> helpData = new ArrayList<>();
    /**
     * Indexes are requested in this order and position indexes into the array, so the first
     * request of a round uses 4 and the last uses 0.
     */
    private int[] sendData = {4, 3, 2, 1, 0};
    /**
     * Next index into sendData. It runs from 0 to 5, and 5 tells writeBluetoothData that every
     * request of the round has been sent.
     */
    private int position = 0;
    /**
     * Counts consecutive failed replies for the current record. It is reset on any good reply and
     * after the third failure.
     */
    private int times = 0;
    private String TAG = "FaultHistoryActivity_infos";
    private ListView fault_history_listview;
    /**
     * Set when a round completes or times out. While it is true, writeBluetoothData sends nothing,
     * which stops the request loop.
     */
    private boolean isFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fault_history);

        helpData = getHelpData();

        fault_history_listview = (ListView) findViewById(R.id.fault_history_listview);
        adapter = new FaultHistoryAdapter(this, HistoryData);
        fault_history_listview.setAdapter(adapter);
        fault_history_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FaultHistoryActivity.this, FaultWayActivtiy.class);
                // -1 marks the no-record entry, which has no detail to open.
                if (HistoryData.get(position).getHelpPosition() == -1) {
                    return;
                }
                // -2 marks a code missing from the help table, so the detail screen opens with
                // empty fields. Neither bundle here carries a "type" extra.
                if (HistoryData.get(position).getHelpPosition() == -2) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Code", "");
                    bundle.putString("name", "");
                    bundle.putString("reason", "");
                    bundle.putString("solution", "");
                    bundle.putString("From", "FaultHelp");
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    // Any other value is the helpData index stored by readDataFromBlutooth, so
                    // helpData must still be the list loaded in onCreate.
                    faultHelp help = helpData.get(HistoryData.get(position).getHelpPosition());
                    Bundle bundle = new Bundle();
                    bundle.putString("Code", help.getCode());
                    bundle.putString("name", help.getName());
                    bundle.putString("reason", help.getReason());
                    bundle.putString("solution", help.getSolution());
                    bundle.putString("From", "FaultHelp");
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
            }
        });
        registerReceiver(broadcastReceiver, makeGattUpdateIntentFilter());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    public List<faultHelp> getHelpData() {
        List<faultHelp> data = DBHelper.getInstance(this).getHelpData();
        return data;
    }

    /**
     * Created during construction on the main thread, so runnable and loadingFail run on that
     * thread.
     */
    Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            writeBluetoothData();
        }
    };

    private void writeBluetoothData() {
        if (bluetoothLeService == null) {
            return;
        }
        // When position reaches 5, all five requests have been sent. With exactly five entries the
        // round is done. Otherwise, for example when a reply whose second field was not "03" added
        // nothing, the list is cleared and the round starts again from index 0 until loadingFail
        // stops it.
        if (position > 4) {
            position = 0;
            if (HistoryData.size() == 5) {
                isFinish = true;
                closeProgressDialog();
                handler.removeCallbacks(loadingFail);
                adapter.notifyDataSetChanged();
            } else {
                HistoryData.clear();
            }
        }
        // The third argument joins the hex strings of 9 and sendData[position]. position advances
        // before the reply arrives, which is why readDataFromBlutooth steps it back on failure.
        if (!isFinish) {
            bluetoothLeService.readBLueToothData("02", "03", DecimalToHex
                    .decimalToHexString(9) + DecimalToHex.decimalToHexString(sendData[position]), "01");
            position++;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    @Override
    public void readDataFromBlutooth(String content) {
        FaultHistoryModel mode = new FaultHistoryModel();

        String[] con = content.split(" ");
        // A reply that starts with FF or has fewer than seven fields counts as failed. split
        // always returns at least one element, so con[0] exists.
        if (con[0].equals("FF") || con.length < 7) {
            Log.e("失败", content);
            times++;
            // Step back so the failed record is requested again
            if (position > 0) {
                position--;
                if (position < 0) {
                    position = 0;
                }
            }
            // After the third failure in a row the record is given up. An "FF" entry with the fail
            // text takes its place and position moves past it, so the round can still reach five
            // entries.
            if (times == 3) {
                times = 0;
                mode.setCode("FF");
                mode.setFaultName(getResources().getString(R.string.fail));
                HistoryData.add(mode);
                position++;
            }
            // Removing first keeps at most one request pending, so a late reply cannot queue a
            // second one.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 300);
            return;
        }
        times = 0;
        // Fields 5 and 6 are joined into one hex number. For example, "00" and "64" give 0x0064 =
        // 100, which is listed as "-Lu-" rather than "E100".
        int number = Integer.parseInt(con[5] + con[6], 16);
        if (con[1].equals("03")) {
            boolean ishave = false;
            if (number == 0) {
                mode.setCode("0");
                mode.setFaultName("暂无故障记录");
                mode.setHelpPosition(-1);
                ishave = true;
            } else {
                // The loop does not break, so with duplicate codes the last matching row wins.
                // Every code in helpData must parse as an integer or parseInt throws.
                for (int j = 0; j < helpData.size(); j++) {
                    if (Integer.parseInt(helpData.get(j).getCode()) == number) {
                        ishave = true;
                        faultHelp help = helpData.get(j);
                        mode.setCode("E" + help.getCode());
                        if (number == 100) {
                            mode.setCode("-Lu-");
                        }
                        mode.setFaultName(help.getName());
                        mode.setHelpPosition(j);
                    }
                }
            }
            // A code missing from helpData still gets an entry, shown as "E" plus the decimal
            // number; for example, 37 gives "E37".
            if (!ishave) {
                mode.setCode("E" + number);
                mode.setFaultName("");
                mode.setHelpPosition(-2);
            }
            HistoryData.add(mode);
        }
        // After a handled reply the next record is requested 300 ms later, whether or not an entry
        // was added.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 300);

    }

    @Override
    public void writeDataToBlutooth(String content) {

    }


    /**
     * Fires 10 s after a load starts unless the round finishes first. It stops further requests,
     * also those a late reply would post, and reports failure only while a dialog exists.
     */
    private Runnable loadingFail = new Runnable() {
        @Override
        public void run() {
            isFinish = true;
            handler.removeCallbacks(runnable);
            if (progressDialog != null) {
                closeProgressDialog();
                Toast.makeText(FaultHistoryActivity.this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.i(TAG, "onReceive:onReceive:actionaction " + action);
            if (action.equals("FaultHistoryActivity_show")) {
                // Without the "isConnect" flag stored in share, no round is started.
                if (!share.getBoolean("isConnect", false)) {
                    return;
                }
                // Resets isFinish and clears the old list before arming the 10 s timeout and the
                // first request. Removing pending callbacks first stops timers from an earlier
                // round from firing into this one.
                isFinish = false;
                callBack = ReadBluetoothDataCallBack.getInstance();
                callBack.setOnCallBack(FaultHistoryActivity.this);
                HistoryData.clear();
                adapter.notifyDataSetChanged();
                showProgressDialog(FaultHistoryActivity.this, getResources().getString(R.string.get_data_ontime));
                handler.removeCallbacks(loadingFail);
                handler.postDelayed(loadingFail, 10000);

                position = 0;
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 300);
                return;
            }
            if (action.equals("FaultHistoryActivity_show_back")) {
                // Only forwards "ToMonitor"; a round already running keeps going.
                Intent intent1 = new Intent("ToMonitor");
                sendBroadcast(intent1);

            }
        }
    };

    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("FaultHistoryActivity_show");
        intentFilter.addAction("FaultHistoryActivity_show_back");
        return intentFilter;
    }

}
