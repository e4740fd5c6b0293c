/*
 * Shows the fault help table as a list and opens a detail screen for the tapped row. onCreate
 * registers the receiver, loads rows through getHelpData and builds FaultHelpAdapter over that
 * same list, so adapter positions index helpData directly in onItemClick. The receiver reacts only
 * to the back action, by broadcasting "ToMonitor", and stays registered until onDestroy.
 */
package com.norsalio.HPMT30Config_APP.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.adapter.FaultHelpAdapter;
import com.norsalio.HPMT30Config_APP.base.BaseActivity;
import com.norsalio.HPMT30Config_APP.dbhelp.DBHelper;
import com.norsalio.HPMT30Config_APP.dbhelp.faultHelp;

import java.util.ArrayList;
import java.util.List;

public class FaultHelpActivtiy extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView activty_fault_help;
    /**
     * Shared by the adapter and onItemClick. It is replaced once in onCreate, before the adapter
     * is built, so both see the same list instance.
     */
    private List<faultHelp> helpData = new ArrayList<>();
    private FaultHelpAdapter adapter;
    private String TAG = "FaultHelpActivity_infos";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fault_help);
        registerReceiver(broadcastReceiver, makeGattUpdateIntentFilter());

        activty_fault_help = (ListView) findViewById(R.id.activty_fault_help);

        // Must run before the adapter is created, because the adapter is constructed over this
        // list and a later replacement would leave the two out of step.
        helpData = getHelpData();
        adapter = new FaultHelpAdapter(this, helpData);
        activty_fault_help.setAdapter(adapter);
        activty_fault_help.setDividerHeight(0);
        activty_fault_help.setOnItemClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Rewrites codes in place on the rows DBHelper returns. For example, a row with code "100"
     * leaves this method with code "-Lu-", and every other code is unchanged. The rewritten code
     * is what the list shows and what onItemClick passes on.
     */
    public List<faultHelp> getHelpData() {
        List<faultHelp> data = DBHelper.getInstance(this).getHelpData();
        // Fault code 100 is displayed as "-Lu-"
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getCode().equals("100")) {
                data.get(i).setCode("-Lu-");
            }
        }
        return data;
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The show action needs no work here because the list is filled once in onCreate.
            if (action.equals("FaultHelpActivity_show")) {

            } else if (action.equals("FaultHelpActivity_show_back")) {
                Intent intent1 = new Intent("ToMonitor");
                sendBroadcast(intent1);
            }
        }
    };

    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("FaultHelpActivity_show");
        intentFilter.addAction("FaultHelpActivity_show_back");
        return intentFilter;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Copies every column of the tapped row, including "type", into the extras for
        // FaultWayActivtiy, and sets "From" to "FaultHelp".
        Intent intent = new Intent(this, FaultWayActivtiy.class);
        faultHelp help = helpData.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("Code", help.getCode());
        bundle.putString("name", help.getName());
        bundle.putString("reason", help.getReason());
        bundle.putString("solution", help.getSolution());
        bundle.putString("type", help.getType());
        bundle.putString("From", "FaultHelp");

        intent.putExtras(bundle);
        startActivity(intent);
    }
}
