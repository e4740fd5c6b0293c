/*
 * Feeds a grid with superParam entries. Each cell shows an icon looked up by the entry's image
 * name among the app's drawables, plus text that joins the entry's parameter and its explanation
 * with a space. Positions double as item ids.
 */
package com.norsalio.HPMT30Config_APP.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.dbhelp.superParam;

import java.util.List;

public class ParametersAdapter extends BaseAdapter {

    private Context mContext;
    private List<superParam> data;
    private int img = R.drawable.ic_account;

    public ParametersAdapter(Context context, List<superParam> data) {
        super();
        mContext = context;
        this.data = data;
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
        // The cell is inflated against the parent without being attached, so the grid's layout
        // params apply. A fresh view is made for every cell.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item, parent, false);
        Resources res = mContext.getResources();
        // 0 stands for no resource: getIdentifier returns 0 when no drawable has that name, and a
        // null name skips the lookup. In both cases the layout's own image stays.
        int img_id = 0;
        if (data.get(position).getImgId() != null){
            img_id = res.getIdentifier(data.get(position).getImgId(), "drawable", mContext.getPackageName());
        }

        ImageView item_img = (ImageView) convertView.findViewById(R.id.item_img);
        TextView item_text = (TextView) convertView.findViewById(R.id.item_text);
        if(img_id != 0) {
            item_img.setImageResource(img_id);
        }
        // For example, parameter P1 with explanation Speed is shown as "P1 Speed".
        item_text.setText(data.get(position).getArgsParam()+" "+data.get(position).getExplainParam());
        return convertView;
    }
}
