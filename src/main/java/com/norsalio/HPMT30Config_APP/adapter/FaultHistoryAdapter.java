/*
 * Lists recorded faults with their code and name, and titles the first ten rows with ordinal
 * labels from string resources.
 */
package com.norsalio.HPMT30Config_APP.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.model.FaultHistoryModel;

import java.util.ArrayList;

/**
 * 说明： 故障历史 适配器
 */
public class FaultHistoryAdapter extends BaseAdapter {

    private ArrayList<FaultHistoryModel> data;
    private Context mContext;

    /**
     * Ten ordinal labels in the order First to Tenth, indexed by row position.
     */
    private ArrayList<String> faultShow = new ArrayList<String>();

    public FaultHistoryAdapter(Context context, ArrayList<FaultHistoryModel> data) {
        this.mContext = context;
        this.data = data;

        // Resolved once here against the given context, so getView only indexes the list.
        String sts[] = {context.getString(R.string.First),
                context.getString(R.string.SecondF),
                context.getString(R.string.Third),
                context.getString(R.string.Fourth),
                context.getString(R.string.Fifth),
                context.getString(R.string.Sixth),
                context.getString(R.string.Seventh),
                context.getString(R.string.Eighth),
                context.getString(R.string.Ninth),
                context.getString(R.string.Tenth)};

        for (int i = 0; i < sts.length; i++) {
            faultShow.add(sts[i]);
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

        ViewHold mHold;
        // Inflates and caches the three text views once per new row; reused rows read them back
        // from the tag.
        if (convertView == null) {
            mHold = new ViewHold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fault_history_item, null);
            mHold.falult_error_code = (TextView) convertView.findViewById(R.id.falult_error_code);
            mHold.falult_error_name = (TextView) convertView.findViewById(R.id.falult_error_name);
            mHold.fault_history_title = (TextView) convertView.findViewById(R.id.fault_history_title);
            convertView.setTag(mHold);
        } else {
            mHold = (ViewHold) convertView.getTag();
        }

        mHold.falult_error_code.setText(data.get(position).getCode());
        mHold.falult_error_name.setText(data.get(position).getFaultName());
        // Only positions 0 to 9 have a label, so later rows skip setting the title and
        // faultShow.get never goes out of range.
        if (position < 10) {
            mHold.fault_history_title.setText(faultShow.get(position));
        }

        return convertView;
    }

    /**
     * Holds a row's code, name and title views.
     */
    public class ViewHold {
        private TextView falult_error_code;
        private TextView falult_error_name;

        private TextView fault_history_title;
    }
}
