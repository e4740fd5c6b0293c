/*
 * Wraps a list of strings in an ArrayAdapter and disables items whose text ends with the select
 * resource string in parentheses.
 */
package com.norsalio.HPMT30Config_APP.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import com.norsalio.HPMT30Config_APP.R;

import java.util.List;

public class MyAdapter extends ArrayAdapter<String> {

    private Context context;
    private List<String> list;
    private static LayoutInflater layoutInflater = null;

    public MyAdapter(Context context, int textViewResourceId,
                     List<String> objects ) {
        super(context, textViewResourceId, objects);

        this.context = context;
        this.list = objects;
        layoutInflater = LayoutInflater.from(context);

    }

    @Override
    public boolean isEnabled(int position) {
        // If select were X, an item Mode(X) reports false and cannot be picked; every other item
        // stays enabled.
        if (list.get(position).endsWith("("+context.getResources().getString(R.string.select)+")")){
            return false;
        }else {
            return true;
        }
    }
}
