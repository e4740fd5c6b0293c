/*
 * Starts three child activities through a LocalActivityManager and uses their decor views as the
 * pages of a ViewPager under a three-tab bar. Tabs and pager stay in step through menuSelect: a
 * tap moves the pager and highlights its tab, and each page change highlights again, stores the
 * page's action string under "broadcast" in the "hpmt" preferences and broadcasts that action. A
 * "FaultFragment_show" broadcast returns the pager to page 0. The inflated view is cached, so
 * later onCreateView calls hand back the same view and pages. openHelpPdf copies a help PDF from
 * the assets to external storage and opens it in a viewer.
 */
package com.norsalio.HPMT30Config_APP.menu;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.activity.FaultHelpActivtiy;
import com.norsalio.HPMT30Config_APP.activity.FaultHistoryActivity;
import com.norsalio.HPMT30Config_APP.activity.FaultNowActivity;
import com.norsalio.HPMT30Config_APP.adapter.ActivityAdapter;
import com.norsalio.HPMT30Config_APP.base.BaseActivity;
import com.norsalio.HPMT30Config_APP.base.BaseFragment;
import com.norsalio.HPMT30Config_APP.utils.tools.initFaultData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FaultFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Owns the three child activities. It is created only while null and is kept across view
     * re-creation, so the cached pages stay attached to the same manager.
     */
    public LocalActivityManager manager1;
    private ViewPager viewpager;
    private TextView fault_now, fault_history, fault_infomation;// menu选择栏内的三个标签
    private Intent intent_history, intent_now, intent_help;// actvity页面Intent
    /**
     * Tab views in page order. menuSelect and onClick use one index, 0 to 2, for both this list
     * and the pager, so its order must match the order of mViews.
     */
    private List<TextView> fault_choose = new ArrayList<>();
    private List<View> mViews = new ArrayList<>();
    private ActivityAdapter adapter = new ActivityAdapter(mViews);// 适配器，存放actvity数据
    /**
     * Targets for the Chinese and English help PDFs in the download folder of external storage.
     * openHelpPdf copies the matching asset here when the file is missing.
     */
    private final String path = Environment.getExternalStorageDirectory() + "/download/help.pdf";
    private final String path_en = Environment.getExternalStorageDirectory() + "/download/help_en.pdf";
    private SharedPreferences share;
    private String TAG = "FaultFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child activities below are started through this manager, so it has to exist and
        // receive the create event before onCreateView runs. The pager adds this fragment again
        // with its cached view, whose children stay in the first manager.
        if (manager1 == null) {
            manager1 = new LocalActivityManager(getActivity(), true);
            manager1.dispatchCreate(savedInstanceState);
        }
        share = getActivity().getSharedPreferences("hpmt", Activity.MODE_PRIVATE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().registerReceiver(broadcastReceiver, makeGattUpdateIntentFilter());
        Log.d(TAG, "onCreate: onReceive:actionaction registerReceiver");
        // A re-created fragment hands back the view built the first time. It is removed from its
        // old parent first, because a view can have only one parent and adding it to the new
        // container would throw.
        if (view != null) {
            ViewGroup mViewGroup = (ViewGroup) view.getParent();
            if (mViewGroup != null) {
                mViewGroup.removeView(view);
            }
            Log.d(TAG, "onCreateView_have: onReceive:actionaction");
            return view;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        share = getActivity().getSharedPreferences("hpmt", Activity.MODE_PRIVATE);
        view = layoutInflater.inflate(R.layout.fault, null);
        initFaultData.getInstance(getActivity());
        intent_now = new Intent(getActivity(), FaultNowActivity.class);
        // Each startActivity call creates and starts a child under the id given ("1" to "3") and
        // returns its window. The window's decor view becomes one page.
        View fault_now = manager1.startActivity("1", intent_now).getDecorView();
        intent_history = new Intent(getActivity(), FaultHistoryActivity.class);
        View fault_history = manager1.startActivity("2", intent_history).getDecorView();
        intent_help = new Intent(getActivity(), FaultHelpActivtiy.class);
        View fault_help = manager1.startActivity("3", intent_help).getDecorView();
        // The add order fixes the page index: 0 current faults, 1 history, 2 help. This matches
        // the tab order set in initView.
        mViews.add(fault_now);
        mViews.add(fault_history);
        mViews.add(fault_help);
        // initView must come after the inflate and after mViews is filled, because it looks up the
        // pager and tabs inside view and sets the adapter on the pager.
        initView();
        Log.d(TAG, "onCreateView: onReceive:actionaction");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The children go with the main screen; the pager's removal keeps them for the cached view.
        if (getActivity().isFinishing()) {
            manager1.dispatchDestroy(true);//销毁子actvity
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch logs it so the destroy path goes on.
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            Log.e("TAG", "onDestroy: " + e);
        }
        Log.w(TAG, "onDestroy: onReceive:actionaction");
    }

    private void initView() {
        // 获取控件并赋值监听
        viewpager = (ViewPager) view.findViewById(R.id.viewpager);
        fault_now = (TextView) view.findViewById(R.id.fault_now);
        fault_now.setOnClickListener(this);
        fault_history = (TextView) view.findViewById(R.id.fault_history);
        fault_history.setOnClickListener(this);
        fault_infomation = (TextView) view.findViewById(R.id.fault_infomation);
        fault_infomation.setOnClickListener(this);
        // 将控件添加进集合
        fault_choose.add(fault_now);
        fault_choose.add(fault_history);
        fault_choose.add(fault_infomation);
        // 给viewpager添加Activity适配器
        viewpager.setAdapter(adapter);
        // 添加viewpager的页面改变监听
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The current item already equals the selected position here. Each branch saves
                // the action with commit(), which writes synchronously, so the preference holds
                // the new page before the broadcast goes out.
                int ptemp = viewpager.getCurrentItem();
                menuSelect(ptemp);
                if (viewpager.getCurrentItem() == 0) {// 当前故障界面
                    String url = "FaultNowActivity_show";// 广播动作
                    share.edit().putString("broadcast", url).commit();
                    broadcastUpdate(url);
                } else if (viewpager.getCurrentItem() == 1) {// 历史故障界面
                    String url = "FaultHistoryActivity_show";// 广播动作
                    share.edit().putString("broadcast", url).commit();
                    broadcastUpdate(url);
                } else if (viewpager.getCurrentItem() == 2) {// 帮助界面
                    String url = "FaultHelpActivity_show";// 广播动作
                    share.edit().putString("broadcast", url).commit();
                    broadcastUpdate(url);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        getActivity().sendBroadcast(intent);
    }

    // 设置主界面menu选择内容和样式
    private void menuSelect(int page) {
        // Every tab is reset to a gray border with black text, and then only the chosen tab gets a
        // blue border with white text. page must be 0 to 2, or get throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < fault_choose.size(); i++) {
            fault_choose.get(i).setBackground(getResources().getDrawable(R.drawable.border_gray));
            fault_choose.get(i).setTextColor(getResources().getColor(R.color.black));
        }
        fault_choose.get(page).setBackground(getResources().getDrawable(R.drawable.border_blue));
        fault_choose.get(page).setTextColor(getResources().getColor(R.color.white));
    }

    // 导出并打开帮助pdf
    private void openHelpPdf() {
        // Any language code other than "zh" selects the English file. For example, "en" or "de"
        // gives help_en.pdf and path_en.
        String language = new BaseActivity().getLanguage(getActivity());

        final String pathstr;
        final String dlPath;
        if (!language.equals("zh")) {// 英文
            pathstr = "help_en.pdf";
            dlPath = path_en;
        } else {// 中文
            pathstr = "help.pdf";
            dlPath = path;
        }
        File f = new File(dlPath);
        // 判断文件存不存在，不存在则保存，存在则直接打开
        if (!f.exists()) {
            try {
                InputStream in = getActivity().getAssets().open(pathstr);
                FileOutputStream out = new FileOutputStream(new File(dlPath));
                byte[] bytes = new byte[5 * 1024];
                int numberRead;
                while ((numberRead = in.read(bytes)) != -1) {
                    // 写文件
                    out.write(bytes, 0, numberRead);
                }
                in.close();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 打开pdf
        Intent it = new Intent();
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 在新窗口中打开
        it.setAction("android.intent.action.VIEW");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 兼容7.0
            it.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 授予intent临时读取文件的权限
            uri = FileProvider.getUriForFile(getActivity(), "com.norsalio.HPMT30Config_APP.fileprovider", f);
            it.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            uri = Uri.parse("file://" + f.toString());
        }
        it.setDataAndType(uri, "application/pdf");// 预览

        getActivity().startActivity(it);
    }

    @Override
    public void onClick(View v) {
        // setCurrentItem fires onPageSelected only when the page changes. Calling menuSelect here
        // also restyles the tabs when the tapped tab is already shown.
        switch (v.getId()) {
            case R.id.fault_now:
                viewpager.setCurrentItem(0);
                menuSelect(0);
                break;
            case R.id.fault_history:
                viewpager.setCurrentItem(1);
                menuSelect(1);
                break;
            case R.id.fault_infomation:
                viewpager.setCurrentItem(2);
                menuSelect(2);
                break;
        }
    }

    /**
     * On "FaultFragment_show" the pager returns to the first page. The action is sent here only
     * when the pager is already at 0, because setCurrentItem(0) then does not fire onPageSelected;
     * from another page, onPageSelected sends it.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.i(TAG, "onReceive:onReceive:actionaction " + action);
            if (action.equals("FaultFragment_show")) {
                if (viewpager.getCurrentItem() == 0) {// 当前故障界面
                    String url = "FaultNowActivity_show";// 广播动作
                    broadcastUpdate(url);
                    share.edit().putString("broadcast", url).commit();
                }
                viewpager.setCurrentItem(0);
            }
        }
    };

    /**
     * The filter for broadcastReceiver admits only "FaultFragment_show". That is the action
     * onReceive compares against.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("FaultFragment_show");
        return intentFilter;
    }
}
