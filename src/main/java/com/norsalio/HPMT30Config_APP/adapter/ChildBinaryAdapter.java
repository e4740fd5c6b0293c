/*
 * Lists the bits of one enumerated value as switch rows, where row 0 also shows the value's
 * current label. Tapping a switch flips that bit and rebuilds the whole bit pattern from all rows.
 * The pattern is turned into an index into mArr, and the label found there is written into row 0's
 * name before redrawing. Row models are edited in place in the caller's list.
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
import com.norsalio.HPMT30Config_APP.utils.tools.BinaryToDecimalism;

import java.util.ArrayList;

/**
 * 说明：二进制 子条目 枚举适配器
 */
public class ChildBinaryAdapter extends BaseAdapter {

    private ArrayList<BinaryModel> mData;
    /**
     * Labels indexed by the decoded bit pattern; it needs an entry for every index the rows can
     * produce, or the lookup after a tap goes out of range.
     */
    private ArrayList<String> mArr;
    private Context mContext;
    private String mTag = "";
    private boolean flag;

    public ChildBinaryAdapter(Context context, ArrayList<BinaryModel> data, String tag, ArrayList<String>Arr) {
        this.mContext = context;
        this.mData = data;
        this.mTag = tag;
        this.mArr = Arr;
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
        if (convertView == null) {
            mHold = new ViewHold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_binary_view, null);
            mHold.tx_name = (TextView) convertView.findViewById(R.id.item_binary_view_txt);
            mHold.img_slect = (ImageView) convertView.findViewById(R.id.item_binary_view_select);
            convertView.setTag(mHold);
        } else {
            mHold = (ViewHold) convertView.getTag();
        }

        // Rows are numbered from 1, and only the first row carries the label text.
        if (position == 0){
            mHold.tx_name.setText(String.valueOf(position + 1) + " - " + mData.get(0).getName());
        }else {
            mHold.tx_name.setText(String.valueOf(position + 1));
        }

        if (mData.get(position).isCheck()) {
            mHold.img_slect.setImageResource(R.drawable.ic_swithch_open);
        } else {
            mHold.img_slect.setImageResource(R.drawable.ic_swithch_close);
        }

        // Under a D, G or U tag the switches are hidden, so the rows cannot be toggled.
        if (mTag.contains("D")||mTag.contains("G") || mTag.contains("U")){
            mHold.img_slect.setVisibility(View.GONE);
        }

        final int p = position;
        mHold.img_slect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mData.get(p).setCheck(!mData.get(p).isCheck());

                if (mData.get(p).isCheck()) {
                    mData.get(p).setBitStr("1");

                } else {
                    mData.get(p).setBitStr("0");
                }

                // Bits are joined from the last row to the first, so row 0 ends up as the
                // rightmost character: rows 0 to 2 holding 1, 0, 1 give "101", and holding 1, 1, 0
                // give "011".
                String binar = "";
                for (int i = mData.size()-1; i >= 0; i--) {
                    binar += mData.get(i).getBitStr();
                }

                // The converted string is parsed as an int and used directly as the mArr index.
                int selectPos = Integer.parseInt(BinaryToDecimalism.binaryToDecimalism(binar));
                mData.get(0).setName(mArr.get(selectPos));

                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * 说明： 数据改变监听接口
     */
    public interface swicthChildBit {
        void setTitleBitStr(String mName);
    }

    public class ViewHold {
        public TextView tx_name;
        public ImageView img_slect;
    }
}
