/*
 * Shows fault-help entries as a code in 【】 brackets beside its name, and narrows them by a search
 * string through HelpFilter. The filter keeps the list passed to the constructor as its full set
 * and always searches that. The adapter's data field is swapped for each result, so getCount and
 * getView follow the latest filter output.
 */
package com.norsalio.HPMT30Config_APP.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.dbhelp.faultHelp;

import java.util.ArrayList;
import java.util.List;

public class FaultHelpAdapter extends BaseAdapter implements Filterable {

    private HelpFilter filter;
    private List<faultHelp> data;
    private Context mContent;


    @Override
    public HelpFilter getFilter() {

        // Created once; the constructor calls this right after storing arr, so the filter's full
        // set is the constructor's list.
        if (filter == null) {
            filter = new HelpFilter(data);
        }
        return filter;
    }

    public FaultHelpAdapter(Context context, List<faultHelp> arr) {
        this.mContent = context;
        this.data = arr;
        filter = getFilter();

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
        ViewHold vHold;
        if (convertView == null) {
            vHold = new ViewHold();
            convertView = LayoutInflater.from(mContent).inflate(R.layout.item_fault_view, null);
            vHold.txt_param = (TextView) convertView.findViewById(R.id.item_fault_param);
            vHold.txt_content = (TextView) convertView.findViewById(R.id.item_fault_content);
            convertView.setTag(vHold);
        } else {
            vHold = (ViewHold) convertView.getTag();
        }
        vHold.txt_param.setText("【" + data.get(position).getCode() + "】");
        vHold.txt_content.setText(data.get(position).getName());
        return convertView;
    }

    /**
     * Caches the two text views of a row through the view's tag.
     */
    public class ViewHold {
        TextView txt_param;
        TextView txt_content;
    }


    /**
     * 说明：查询过滤 适配器
     */
    public class HelpFilter extends Filter {

        private List<faultHelp> original;

        public HelpFilter(List<faultHelp> list) {
            this.original = list;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // An empty or null query restores the full list.
            if (constraint == null || constraint.length() == 0) {
                results.values = original;
                results.count = original.size();
            } else {
                ArrayList<faultHelp> mList = new ArrayList<>();
                for (faultHelp p : original) {
                    // Matching is a case-insensitive substring search on code or name: a query of
                    // e1 matches code E12.
                    if (p.getCode().toUpperCase().contains(constraint.toString().toUpperCase()) || p.getName().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        mList.add(p);
                    }
                }
                results.values = mList;
                results.count = mList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering has finished on a worker thread, so the
            // list changes here.
            data = (ArrayList<faultHelp>) results.values;
            notifyDataSetChanged();
            Log.e("data", "+++++++++++" + data.size());
        }
    }
}
