/*
 * Backs the saved-configuration list, where each stored entry gets download, rename, delete and
 * export buttons and one extra last row offers import. That last row is marked by a null element
 * kept at the end of the list: the constructor appends it, and setSelectedPositionNoNotify
 * restores it after a new list is swapped in. Every button forwards to one ClickFunction listener
 * with the row position, which indexes this same list.
 */
package com.norsalio.HPMT30Config_APP.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.dbhelp.downLoadItem;

import java.util.List;

/**
 * 说明： 配置文件下载列表 适配器
 */

public class DowloadAdapter extends BaseAdapter {

    /**
     * Must be set through ClickFunctionListener before any row is tapped, because the click
     * handlers call it without a null check.
     */
    private ClickFunction clickFunctionListener;

    private Context mContext;
    private List<downLoadItem> DataArr;

    public void ClickFunctionListener(ClickFunction clickFunction) {
        this.clickFunctionListener = clickFunction;
    }

    public DowloadAdapter(Context context, List<downLoadItem> arr) {
        this.DataArr = arr;
        // Appends the import-row marker to the caller's own list, so that list grows by one
        // element.
        DataArr.add(null);
        this.mContext = context;
    }


    /**
     * Swaps in a new list without calling notifyDataSetChanged, so the caller must trigger the
     * redraw itself.
     */
    public void setSelectedPositionNoNotify(List<downLoadItem> list) {
        DataArr = list;
        Log.d("TAG", "setSelectedPositionNoNotify: "+DataArr);
        // Walks backwards so a removal never shifts an index still to be visited, and drops every
        // null except one at the current last index. Example: [a, null, b, null] becomes [a, b,
        // null].
        for(int i = DataArr.size()-1;i>=0;i--){
            if(DataArr.get(i)==null&&i!=DataArr.size()-1){
                DataArr.remove(i);
            }
        }
        // the trailing null entry is the import row
        if (DataArr.isEmpty() || DataArr.get(DataArr.size()-1)!=null){
            // An empty list becomes just [null], and [a, b] becomes [a, b, null].
            DataArr.add(null);
        }
        Log.d("TAG", "setSelectedPositionNoNotify: "+DataArr);
    }

    @Override
    public int getCount() {
        return DataArr.size();
    }

    @Override
    public Object getItem(int position) {
        return DataArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a fresh view is inflated on every call, so no state carries
        // over between rows.
        ViewHold mHold = new ViewHold();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_dowlaod_view, null);
        mHold.rl_content = (LinearLayout) view.findViewById(R.id.rl_content);
        mHold.upLoad = (LinearLayout) view.findViewById(R.id.upLoad);
        // The last position is always the import row; its data element is null and must not be
        // dereferenced.
        if (position == DataArr.size() - 1) {
            mHold.upLoad.setVisibility(View.VISIBLE);
            mHold.rl_content.setVisibility(View.GONE);
            mHold.upLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickFunctionListener.upLoad();
                }
            });
            return view;
        } else {
            mHold.txt_Name = (TextView) view.findViewById(R.id.item_download_name);
            mHold.txt_Date = (TextView) view.findViewById(R.id.item_download_date_ymd);
            mHold.txt_Times = (TextView) view.findViewById(R.id.item_download_date_time);
            mHold.down = (TextView) view.findViewById(R.id.down);
            // Each handler captures the final position parameter and passes it to the listener.
            mHold.down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickFunctionListener.down(position);
                }
            });
            mHold.rename = (TextView) view.findViewById(R.id.rename);
            mHold.rename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickFunctionListener.rename(position);
                }
            });
            mHold.delete = (TextView) view.findViewById(R.id.delete);
            mHold.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickFunctionListener.delete(position);
                }
            });

            mHold.daochu = (TextView) view.findViewById(R.id.daochu);
            mHold.daochu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickFunctionListener.daochu(position);
                }
            });

            view.setTag(mHold);

            Log.d("TAG", "getView: " + DataArr.get(position));
            mHold.txt_Name.setText(DataArr.get(position).getDownName());
            // A date value with a space is split there into a date part and a time part. Without a
            // space the whole value goes to the date view, and the time view keeps its layout
            // text.
            if (DataArr.get(position).getDate().split(" ").length > 1) {
                mHold.txt_Date.setText(DataArr.get(position).getDate().split(" ")[0]);
                mHold.txt_Times.setText(DataArr.get(position).getDate().split(" ")[1]);
            } else {
                mHold.txt_Date.setText(DataArr.get(position).getDate());
            }
            return view;
        }
    }


    public class ViewHold {
        private TextView down;
        private TextView rename;
        private TextView txt_Name;
        private TextView txt_Date;
        private TextView txt_Times;
        private TextView delete;
        private TextView daochu;
        private LinearLayout upLoad;
        private LinearLayout rl_content;
    }

    /**
     * Positions passed to these callbacks index this adapter's list and never point at the
     * trailing import row.
     */
    public interface ClickFunction {
        /**
         * 功能：下载
         */
        void down(int position);

        /**
         * 功能：导出
         */
        void daochu(int position);

        /**
         * 功能：删除
         */
        void delete(int position);

        /**
         * 功能：重命名
         */
        void rename(int position);

        /**
         * 功能：导入
         */
        void upLoad();

    }

}
