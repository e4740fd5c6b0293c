/*
 * Backs a list of editable numeric settings: each NumberMode row shows its name, a NumberPicker
 * bounded by the row's min and max, and a text label taken from the row's value list at the picked
 * index. Turning the picker writes the new index back into the same NumberMode object in the list,
 * so the caller who passed that list in can read the user's choices straight from it. Rows that
 * cannot be modified keep their label but hide the picker.
 */
package com.norsalio.HPMT30Config_APP.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.model.NumberMode;

import java.util.ArrayList;

public class NumberAdapter extends BaseAdapter {

    private String TAG = "NumberAdapter_infos";

    private Context mContext;
    private ArrayList<NumberMode> mData;

    public NumberAdapter(Context context, ArrayList<NumberMode> mData){
        super();
        mContext = context;
        this.mData = mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view and holder are built on every call, and the holder is only stored as the
        // view's tag.
        final ViewHold hold = new ViewHold();
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_number,null);
        hold.name = (TextView) convertView.findViewById(R.id.name);
        hold.value_string = (TextView) convertView.findViewById(R.id.value_string);
        hold.value_number = (NumberPicker) convertView.findViewById(R.id.value_number);
        convertView.setTag(hold);
        hold.value_number.setMaxValue(mData.get(position).getMax());
        hold.value_number.setMinValue(mData.get(position).getMin());
        // setValue comes after both bounds because NumberPicker clamps the value into its current
        // range, so min 0, max 3 and value 2 select index 2.
        hold.value_number.setValue(mData.get(position).getValue());
        if (!mData.get(position).getCanModify()){
            hold.value_number.setVisibility(View.GONE);
        }
        hold.name.setText(mData.get(position).getName());
        // The label index is read back from the picker rather than from the model, so it reflects
        // any clamping. getValueArr() needs an entry for every index from min to max, or get()
        // throws.
        hold.value_string.setText(mData.get(position).getValueArr().get(hold.value_number.getValue()));
        // Keeps the label and the model in step: each change shows the matching text and stores
        // newVal in the NumberMode at this position.
        hold.value_number.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                hold.value_string.setText(mData.get(position).getValueArr().get(newVal));
                mData.get(position).setValue(newVal);
            }
        });
        return convertView;
    }

    /**
     * Holds the three widgets found in one row.
     */
    public class ViewHold{
        public TextView  name;
        public TextView value_string;
        public NumberPicker value_number;
    }
}
