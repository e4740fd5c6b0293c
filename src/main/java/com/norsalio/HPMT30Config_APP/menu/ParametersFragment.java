/*
 * Starts three child activities through a LocalActivityManager and shows their decor views as
 * ViewPager pages under a three-tab bar. A tab tap goes through menuSelect, which restyles the
 * tabs and moves the pager. Each real page change then restyles again, saves that page's action
 * string under "broadcast" in the "hpmt" preferences and broadcasts it. A
 * "ParametersFragment_show" broadcast sends the pager back to page 0. The manager has to receive
 * its create event in onCreate, before onCreateView starts the children on it.
 */
package com.norsalio.HPMT30Config_APP.menu;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.activity.DownloadActivity;
import com.norsalio.HPMT30Config_APP.activity.ExpertDebugParamSetActivity;
import com.norsalio.HPMT30Config_APP.activity.ParametersParamSetActivity;
import com.norsalio.HPMT30Config_APP.adapter.ActivityAdapter;
import com.norsalio.HPMT30Config_APP.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts three child activities as pages in the same way as FaultFragment. Here the receiver is
 * registered once in onCreate, and pause, resume and destroy are forwarded to the children.
 */
public class ParametersFragment extends BaseFragment implements View.OnClickListener {

    /**
     * A new manager is made in every onCreate. The later pause, resume and destroy calls all go to
     * that same instance.
     */
    public LocalActivityManager manager2;
    private ViewPager viewpager;
    private TextView standard, expert, updown;
    private Intent intent_paramset, intent_expert, intent_updown;
    private List<View> mViews = new ArrayList<>();
    private ActivityAdapter adapter = new ActivityAdapter(mViews);// 适配器，存放actvity数据
    /**
     * Tab views in page order. menuSelect indexes this list with the page number 0 to 2.
     */
    private List<TextView> fault_choose = new ArrayList<>();
    private String TAG = "ParametersFragment";
    private SharedPreferences share;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        share = getActivity().getSharedPreferences("hpmt", Activity.MODE_PRIVATE);
        manager2 = new LocalActivityManager(getActivity(), true);
        manager2.dispatchCreate(savedInstanceState);//将创建事件分发给子actvity
        getActivity().registerReceiver(broadcastReceiver, makeGattUpdateIntentFilter());
        Log.d(TAG, "onCreate: onReceive:actionaction");
    }

    @Override
    public void onPause() {
        super.onPause();
        manager2.dispatchPause(true);//给定子actvity当前父actvity将暂停的通知
    }

    @Override
    public void onResume() {
        super.onResume();
        manager2.dispatchResume();//重启当前活动的任何挂起的活动
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Child activities are finished only when the host activity is finishing.
        // unregisterReceiver is wrapped because it throws IllegalArgumentException for a receiver
        // that is not registered.
        manager2.dispatchDestroy(getActivity().isFinishing());//销毁子actvity
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            Log.e(TAG, "onDestroy: " + e);
        }
        Log.w(TAG, "onDestroy: onReceive:actionaction");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the cached view, detached from its old parent, so the pages started earlier are
        // reused rather than started again under ids that are already taken.
        if (view != null) {
            ViewGroup mViewGroup = (ViewGroup) view.getParent();
            if (mViewGroup != null) {
                mViewGroup.removeView(view);
            }
            Log.d(TAG, "onCreateView_have: onReceive:actionaction");
            return view;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        view = layoutInflater.inflate(R.layout.parameters, null);

        intent_paramset = new Intent(getActivity(), ParametersParamSetActivity.class);
        // The add order below fixes the page index: 0 standard parameters, 1 expert debug, 2
        // upload and download. This matches the tab order in initView.
        View standard = manager2.startActivity("1", intent_paramset).getDecorView();
        intent_expert = new Intent(getActivity(), ExpertDebugParamSetActivity.class);
        View expert = manager2.startActivity("2", intent_expert).getDecorView();
        intent_updown = new Intent(getActivity(), DownloadActivity.class);
        View fault_updown = manager2.startActivity("3", intent_updown).getDecorView();

        mViews.add(standard);
        mViews.add(expert);
        mViews.add(fault_updown);
        initView();
        Log.d(TAG, "onCreateView: onReceive:actionaction");
        return view;
    }

    private void initView() {
        //获取控件并加监听
        viewpager = (ViewPager) view.findViewById(R.id.viewpager);
        standard = (TextView) view.findViewById(R.id.standard);
        standard.setOnClickListener(this);
        expert = (TextView) view.findViewById(R.id.expert);
        expert.setOnClickListener(this);
        updown = (TextView) view.findViewById(R.id.updown);
        updown.setOnClickListener(this);
        //将控件添加进集合
        fault_choose.add(standard);
        fault_choose.add(expert);
        fault_choose.add(updown);
        //给viewpager添加Activity适配器
        viewpager.setAdapter(adapter);
        //添加viewpager的页面改变监听
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // menuSelect calls setCurrentItem with the page that is already current, and that
                // fires no further page event, so this callback does not loop. The action is
                // committed synchronously before it is broadcast.
                int ptemp = viewpager.getCurrentItem();
                menuSelect(ptemp);
                if (viewpager.getCurrentItem() == 0) {// 标准参数界面
                    String url = "ParametersParamSetActivity_show";// 广播动作
                    share.edit().putString("broadcast", url).commit();
                    broadcastUpdate(url);
                } else if (viewpager.getCurrentItem() == 1) {// 专家调试界面
                    String url = "ExpertDebugParamSetActivity_show";// 广播动作
                    share.edit().putString("broadcast", url).commit();
                    broadcastUpdate(url);
                } else if (viewpager.getCurrentItem() == 2) {// 上传下载界面
                    String url = "DownloadActivity_show";// 广播动作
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

    //设置主界面menu选择内容和样式
    private void menuSelect(int page) {
        // Unlike FaultFragment.menuSelect, this one also moves the pager, so a tab tap reaches
        // onPageSelected through setCurrentItem. For a tab that is already shown, only the
        // restyling happens. page must be 0 to 2, or get throws.
        for (int i = 0; i < fault_choose.size(); i++) {
            fault_choose.get(i).setBackground(getResources().getDrawable(R.drawable.border_gray));
            fault_choose.get(i).setTextColor(getResources().getColor(R.color.black));
        }
        fault_choose.get(page).setBackground(getResources().getDrawable(R.drawable.border_blue));
        fault_choose.get(page).setTextColor(getResources().getColor(R.color.white));
        viewpager.setCurrentItem(page);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.standard:
                menuSelect(0);
                break;
            case R.id.expert:
                menuSelect(1);
                break;
            case R.id.updown:
                menuSelect(2);
                break;
        }
    }

    /**
     * On "ParametersFragment_show" the pager returns to the first page. The action is announced
     * here only when the pager is already at 0, because no page-change event fires then; from
     * another page, onPageSelected announces it.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.i(TAG, "onReceive:onReceive:actionaction " + action);
            // The registered filter admits only this action, so no other action reaches this
            // check.
            if (action.equals("ParametersFragment_show")) {
                if (viewpager.getCurrentItem() == 0) {// 标准参数界面
                    String url = "ParametersParamSetActivity_show";// 广播动作
                    broadcastUpdate(url);
                    share.edit().putString("broadcast", url).commit();
                }
                viewpager.setCurrentItem(0);
            }
        }
    };

    /**
     * The filter for broadcastReceiver is registered once in onCreate and removed in onDestroy. It
     * holds a single action.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ParametersFragment_show");
        return intentFilter;
    }
}
