/*
 * Builds the expert-debug grid menu from a permission level stored in SharedPreferences, each cell
 * showing one label with the same icon.
 */
package com.norsalio.HPMT30Config_APP.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsalio.HPMT30Config_APP.R;

import java.util.ArrayList;

/**
 * 说明： 专家调试指令列表 适配器
 */

public class ExpertDebugAdapter extends BaseAdapter {

    private Context mContext;
    private int img = R.drawable.ic_account;

    /**
     * Public and filled only in the constructor; getView shows its entries in order.
     */
    public ArrayList<String> data = new ArrayList<>();

    private SharedPreferences share;

    public ExpertDebugAdapter(Context context) {
        this.mContext = context;
        share = context.getSharedPreferences("hpmt",
                Context.MODE_PRIVATE);
        // Reads select_limit_id from the private hpmt preferences, defaulting to 0. Level 1 lists
        // two entries and level 2 four; any other value, the default included, leaves the grid
        // empty.
        int mlimit = share.getInt("select_limit_id",0);

        if (mlimit == 1) {
            data.add( mContext.getResources().getString(R.string.d_group));
            data.add( mContext.getResources().getString(R.string.up_and_load));
        } else if (mlimit == 2) {
            data.add(mContext.getResources().getString(R.string.d_group));
            data.add(mContext.getResources().getString(R.string.f_group));
            data.add(mContext.getResources().getString(R.string.y_group));
            data.add(mContext.getResources().getString(R.string.up_and_load));
        }
    }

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
        // A given view is reused; inflating with parent and false applies the grid's layout params
        // without attaching the view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.item_text);
        ImageView iv = (ImageView) convertView.findViewById(R.id.item_img);
        iv.setBackgroundResource(img);
        tv.setText(data.get(position));

        return convertView;
    }
}
