/*
 * Lists childParams entries as second-level menu rows: the parameter as the title, its explanation
 * as the content, and a unit text taken from a map keyed by the parameter. Callers swap in a new
 * list and value map through the two setters, and both setters redraw the list; one of them also
 * records a selected position. Entries flagged as clicked are drawn in gray and the others in
 * black.
 */
package com.norsalio.HPMT30Config_APP.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.dbhelp.childParams;

import java.util.List;
import java.util.Map;

public class childAdapter extends BaseAdapter {

    private Context mContext;
    private List<childParams> data;
    /**
     * Maps a parameter string to the text shown in a row's unit column, looked up with each row's
     * getArgsParam().
     */
    private Map<String, String> dataValue;
    /**
     * -1 until setSelectedPositionNoNotify stores a position.
     */
    private int selectedPos = -1;

    public childAdapter(Context context, List<childParams> data, Map<String, String> dataValue) {
        super();
        mContext = context;
        this.data = data;
        this.dataValue = dataValue;
    }

    /**
     * Stores the selected position, replaces the list and the map, and triggers a redraw through
     * notifyDataSetChanged().
     */
    public void setSelectedPositionNoNotify(int selectedPos, List<childParams> data, Map<String, String> dataValue) {
        this.selectedPos = selectedPos;
        this.data = data;
        this.dataValue = dataValue;
        notifyDataSetChanged();
    }

    /**
     * Works like the setter above but leaves the selection alone. The list and the map must be
     * non-null, since getCount and getView dereference them.
     */
    public void setNotify(List<childParams> data, Map<String, String> dataValue) {
        this.data = data;
        this.dataValue = dataValue;
        notifyDataSetChanged();
    }

    private String TAG = "childAdapter_infos";

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(mContext).inflate(R.layout.second_menu_item, null);
        TextView tx_args_rage_explain = (TextView) convertView.findViewById(R.id.second_menu_content);
        TextView tx_explain = (TextView) convertView.findViewById(R.id.second_menu_title);
        TextView tx_args_unit = (TextView) convertView.findViewById(R.id.second_menu_unit);
        Log.d(TAG, "getView: " + dataValue.size());
        Log.d(TAG, "getView: " + dataValue.get(data.get(position).getArgsParam()));
        // The unit text appears only when the map has a value for this parameter and the parameter
        // contains an uppercase F. For example, key F03 mapped to mA shows mA, while key P03 shows
        // a blank even if it is mapped.
        if (dataValue.get(data.get(position).getArgsParam()) != null && data.get(position).getArgsParam().contains("F")) {
            tx_args_unit.setText(dataValue.get(data.get(position).getArgsParam()));
        } else {
            tx_args_unit.setText("");
        }
        if (data != null && position < data.size()) {
            tx_explain.setText(data.get(position).getArgsParam());
            tx_args_rage_explain.setText(data.get(position).getExplainParam());
        }
        // Clicked entries get text_gray on both the title and the content; all other entries get
        // black.
        if (data.get(position).isClick()) {
            tx_explain.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            tx_args_rage_explain.setTextColor(mContext.getResources().getColor(R.color.text_gray));
        } else {
            tx_explain.setTextColor(mContext.getResources().getColor(R.color.black));
            tx_args_rage_explain.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        return convertView;
    }

    public class viewHold {
        public TextView tx_explain;
        public TextView tx_args_rage_explain;
        public TextView tx_args_unit;

    }
}
