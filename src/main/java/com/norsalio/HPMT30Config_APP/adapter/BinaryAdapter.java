/*
 * Renders a list of BinaryModel rows, each with an index, title and name plus an on/off switch
 * icon. A tap on the switch flips the row's checked flag. For two-state rows the tap also sets the
 * bit string to "1" or "0" and the name to the matching entry of the row's bit array. The adapter
 * edits the very list passed to its constructor, and mTag picks the label format and whether
 * switches show at all.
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
import com.norsalio.HPMT30Config_APP.model.BinaryModel;

import java.util.ArrayList;

/**
 * 说明： 二进制 适配器
 */
public class BinaryAdapter extends BaseAdapter {

    /**
     * Held by reference, so tap handlers change these models in place and the caller sees every
     * change.
     */
    private ArrayList<BinaryModel> mData;
    private Context mContext;
    private String mTag ="";
    private boolean flag ;


    /**
     * The tag must be non-null, since getView calls contains and equals on it for every row.
     */
    public BinaryAdapter(Context context, ArrayList<BinaryModel> data,String tag) {
        this.mContext = context;
        this.mData = data;
        this.mTag = tag;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold mHold;
        // Rows are recycled: a view is inflated and its children cached in a ViewHold only when
        // there is no convertView to reuse.
        if (convertView == null) {
            mHold = new ViewHold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_binary_view, null);
            mHold.tx_name = (TextView) convertView.findViewById(R.id.item_binary_view_txt);
            mHold.img_slect = (ImageView) convertView.findViewById(R.id.item_binary_view_select);
            convertView.setTag(mHold);
        } else {
            mHold = (ViewHold) convertView.getTag();
        }

        // The switch shows only for rows whose bit array has at most two entries, and any tag
        // containing D, G or U hides it on every row.
        if (mData.get(position).getBitArr().size() > 2) {
            mHold.img_slect.setVisibility(View.GONE);
        } else {
            mHold.img_slect.setVisibility(View.VISIBLE);
        }

        if (mTag.contains("D") || mTag.contains("G") || mTag.contains("U")){
            mHold.img_slect.setVisibility(View.GONE);
        }
        if (mTag.equals("【D02.01】") || mTag.equals("【D02.02】")){
            mHold.tx_name.setText(position+"  "+ mData.get(position).getName());
        }else {
            mHold.tx_name.setText(position + "-" + mData.get(position).getTitle() + ": " + mData.get(position).getName());
        }
        // A checked row turns its text red only under a D, G or U tag; otherwise both states use
        // backColor.
        if (mData.get(position).isCheck()) {
            mHold.img_slect.setImageResource(R.drawable.ic_swithch_open);
            if (mTag.contains("D") || mTag.contains("G") || mTag.contains("U")){
                mHold.tx_name.setTextColor(mContext.getResources().getColor(R.color.red));
            }else {
                mHold.tx_name.setTextColor(mContext.getResources().getColor(R.color.backColor));
            }
        } else {
            mHold.img_slect.setImageResource(R.drawable.ic_swithch_close);
            mHold.tx_name.setTextColor(mContext.getResources().getColor(R.color.backColor));
        }

        // The listener is attached again on every bind, so a recycled view always acts on its
        // current position.
        final  int p = position;
        mHold.img_slect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mData.get(p).setCheck(!mData.get(p).isCheck());

                // Example: bit array [Off, On] on an unchecked row; a tap sets check true, bit
                // string "1" and name "On", and the redrawn row reads like 3-Title: On.
                if (mData.get(p).getBitArr().size()<3) {
                    if (mData.get(p).isCheck()) {
                        mData.get(p).setBitStr("1");
                        mData.get(p).setName(mData.get(p).getBitArr().get(1));
                    } else {
                        mData.get(p).setBitStr("0");
                        mData.get(p).setName(mData.get(p).getBitArr().get(0));
                    }
                }
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    public class ViewHold {
        public TextView tx_name;
        public ImageView img_slect;
    }
}
