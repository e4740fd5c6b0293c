/*
 * Shows scanned Bluetooth devices as rows with name, address, a signal-strength icon and the
 * signal number; getView reads each Device from the constructor's list and recycles row views
 * through the holderView kept in each view's tag.
 */
package com.norsalio.HPMT30Config_APP.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.model.Device;

import java.util.ArrayList;

public class BluetoothListAdapter extends BaseAdapter {

    /**
     * Shares the caller's list, so changes the caller makes to it show after the next
     * notifyDataSetChanged.
     */
    private ArrayList<Device> Devices = new ArrayList<Device>();

    private Context mContext;

    public BluetoothListAdapter(Context context, ArrayList<Device> list){
        Devices = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return Devices.size();
    }

    @Override
    public Object getItem(int position) {
        return Devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holderView view = null;
        // Children are looked up once per inflated view and cached in its tag, so reused rows skip
        // findViewById.
        if (convertView == null){
            view = new holderView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.bluetooth_item, null);
            view.bluetooth_name = (TextView) convertView.findViewById(R.id.bluetooth_name);
            view.bluetooth_address = (TextView) convertView.findViewById(R.id.bluetooth_address);
            view.rssi_img = (ImageView) convertView.findViewById(R.id.rssi_img);
            view.rssi_text = (TextView) convertView.findViewById(R.id.rssi_text);
            convertView.setTag(view);
        }else {
            view = (holderView)convertView.getTag();
        }
        Device device = Devices.get(position);
        final String deviceName = device.getName();
        final String deviceAddress = device.getAddress();
        final int rssi = device.getRssi();
        // A null or empty name falls back to the unknown_device string; the address is shown
        // either way.
        if (deviceName != null && deviceName.length() > 0){
            view.bluetooth_name.setText(deviceName);
            view.bluetooth_address.setText(deviceAddress);
        }else {
            view.bluetooth_name.setText(R.string.unknown_device);
            view.bluetooth_address.setText(deviceAddress);
        }
        // Each band includes its lower edge: 0 to -59 is level4, -60 to -69 is level3, -70 to -79
        // is level2, -80 and below is level1. For example, -65 gives level3.
        if (rssi <= 0 && rssi > -60){
            view.rssi_img.setImageResource(R.drawable.level4);
        }else if (rssi <= -60 && rssi > -70){
            view.rssi_img.setImageResource(R.drawable.level3);
        }else if (rssi <= -70 && rssi > -80){
            view.rssi_img.setImageResource(R.drawable.level2);
        }else if (rssi <= -80){
            view.rssi_img.setImageResource(R.drawable.level1);
        }
        // The number is shown without its sign: an rssi of -65 displays as 65.
        view.rssi_text.setText(String.valueOf(-rssi));
        return convertView;
    }

    /**
     * Caches one row's child views.
     */
    public class holderView{
        public TextView bluetooth_name;
        public TextView bluetooth_address;

        public ImageView rssi_img;
        public TextView rssi_text;
    }
}
