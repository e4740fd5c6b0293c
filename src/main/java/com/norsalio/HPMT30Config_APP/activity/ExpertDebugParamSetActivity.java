/*
 * Runs the expert-debug parameter screen as a two-page ViewPager. Page 0 lists parameter groups
 * read from DBHelper for tags D, F and Y. Tapping a group stores its code in Args and moves to
 * page 1, whose onPageSelected loads that group's child rows into ChildAdapter, either all of them
 * or only the difference-filtered ones. Tapping a child row parses its code into a group and index
 * and asks bluetoothLeService to read that value back. Three local broadcasts reset the screen,
 * handle back navigation and report that filtering has finished.
 */
package com.norsalio.HPMT30Config_APP.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.adapter.ParametersAdapter;
import com.norsalio.HPMT30Config_APP.adapter.childAdapter;
import com.norsalio.HPMT30Config_APP.base.BaseParamSetActivity;
import com.norsalio.HPMT30Config_APP.dbhelp.DBHelper;
import com.norsalio.HPMT30Config_APP.dbhelp.childParams;
import com.norsalio.HPMT30Config_APP.dbhelp.superParam;
import com.norsalio.HPMT30Config_APP.utils.http.ReadBluetoothDataCallBack;
import com.norsalio.HPMT30Config_APP.utils.tools.DecimalToHex;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 专家调试界面
 */
public class ExpertDebugParamSetActivity extends BaseParamSetActivity implements View.OnClickListener {
    private TextView first_parameter, second_parameter,
            have_no_different;
    private View first_parameter_line, second_parameter_line;
    private LinearLayout show_different;
    private ImageView show_different_img;
    private TextView show_different_text;
    private ViewPager viewpager;
    private PagerAdapter pagerAdapter;
    //View集合，分页实现
    private List<View> viewList = new ArrayList<>();
    private ListView listview_first, listview_second;
    private ParametersAdapter SuperAdapter;
    //一级集合
    private List<superParam> firstList = new ArrayList<>();
    /**
     * Both list listeners share this timestamp, so any tap within 1000 ms of the last accepted tap
     * on either list is ignored.
     */
    private long limiTime = 0;//点击间隔时间
    private String TAG = "ExpertDebugParamSetActivity_infos";

    /**
     * Set by selectParamter: true while page 1 is selected, false on page 0.
     */
    private boolean isSceconMenu;
    /**
     * Loaded from shared preferences on each "ExpertDebugParamSetActivity_show" broadcast; the
     * value "lixian" skips the gear read and blocks the difference toggle.
     */
    private String Status = "";
    /**
     * Counts 400 ms ticks of the gear-read retry loop; each group tap resets it to 0.
     */
    private int times = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expert_debug_paramset);
        // The receiver is registered here and unregistered in onDestroy, so broadcasts are only
        // handled while this activity exists. They arrive on the main thread, so onReceive cannot
        // run before initView below has finished.
        registerReceiver(broadcastReceiver, makeGattUpdateIntentFilter());
        initView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        first_parameter = (TextView) findViewById(R.id.first_parameter);
        first_parameter.setOnClickListener(this);
        first_parameter_line = findViewById(R.id.first_parameter_line);
        second_parameter = (TextView) findViewById(R.id.second_parameter);
        second_parameter.setOnClickListener(this);
        second_parameter_line = findViewById(R.id.second_parameter_line);
        have_no_different = (TextView) findViewById(R.id.have_no_different);
        have_no_different.setVisibility(View.GONE);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        // The two pages are inflated once and kept in viewList; the pager adapter only attaches
        // and detaches these same two views.
        View viewOne = LayoutInflater.from(this).inflate(R.layout.expert_debug_first, null);
        View viewTwo = LayoutInflater.from(this).inflate(R.layout.expert_debug_second, null);
        listview_first = (ListView) viewOne.findViewById(R.id.listview_first);
        listview_second = (ListView) viewTwo.findViewById(R.id.listview_second);

        viewList.add(viewOne);
        viewList.add(viewTwo);

        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so an identity check is
                // enough.
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
                // Detaching the view is required because instantiateItem adds it again when the
                // page comes back.
                container.removeView(viewList.get(position));
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(viewList.get(position));
                return viewList.get(position);
            }
        };
        viewpager.setAdapter(pagerAdapter);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs on every page change, including those started by selectParamter. Calling
                // selectParamter with the already-current page does not fire this listener again,
                // so there is no loop.
                int num = viewpager.getCurrentItem();
                selectParamter(num);
                if (num == 0) {
                    show_different.setVisibility(View.VISIBLE);
                    have_no_different.setVisibility(View.GONE);
                } else {
                    show_different.setVisibility(View.GONE);
                    // The map and list are emptied, and the adapter is given the empty list, so
                    // rows from the previous group disappear before the new group is loaded.
                    paramsValue.clear();
                    secondList.clear();
                    ChildAdapter.setSelectedPositionNoNotify(0, secondList, paramsValue);
                    ChildAdapter.notifyDataSetChanged();
                    // Args holds the group chosen on page 0. For 【F03】 and 【F04】, getSecondItem
                    // also uses the gear values read earlier.
                    secondList = getSecondItem(Args);
                    // For F groups, values saved earlier under the key Args are restored from a
                    // JSON string map. If nothing is saved, the list is marked for filtering.
                    if (Args.contains("F")) {
                        if (!share.getString(Args, "").equals("")) {
                            Gson gson = new Gson();
                            Type typeMap = new TypeToken<HashMap<String, String>>() {
                            }.getType();
                            HashMap<String, String> map = gson.fromJson(share.getString(Args, ""), typeMap);

                            Log.d(TAG, "onPageSelected: " + map.size());
                            paramsValue = map;
                        } else {
                            isFilterList = true;
                        }
                    }
                    //参数组变化时需重新筛选差异项
                    if (isShowDifferent) {
                        // Args_D remembers which group the filtered list was built for; a new
                        // group forces a rebuild.
                        if (!Args_D.equals(Args)) {
                            secondList_filter.clear();
                            isFilterList = true;
                            Args_D = Args;
                        }
                    }
                    Log.d(TAG, "onPageSelected: " + Args);
                    //需要筛选时执行筛选，否则直接刷新列表
                    if (isFilterList) {
                        // FilterList is expected to end with an
                        // "ExpertDebugParamSetActivity_Fiter_over" broadcast, handled in the
                        // receiver below, which then shows the result.
                        FiterActivity = "ExpertDebugParamSetActivity";
                        FilterList(ExpertDebugParamSetActivity.this);
                    } else {
                        if (isShowDifferent) {
                            // When the filtered list is empty, only the "no difference" label is
                            // shown, and the adapter keeps its previous rows.
                            if (secondList_filter.size() == 0) {
                                have_no_different.setVisibility(View.VISIBLE);
                            } else {
                                have_no_different.setVisibility(View.GONE);
                                ChildAdapter.setSelectedPositionNoNotify(0, secondList_filter, paramsValue);
                                ChildAdapter.notifyDataSetChanged();
                            }
                        } else {
                            ChildAdapter.setSelectedPositionNoNotify(0, secondList, paramsValue);
                            ChildAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // getFirstItem queries the database again on every loop pass. Groups are appended in D, F,
        // Y order, and positions in firstList follow that order.
        for (int i = 0; i < getFirstItem("D").size(); i++) {
            firstList.add(getFirstItem("D").get(i));
        }
        for (int i = 0; i < getFirstItem("F").size(); i++) {
            firstList.add(getFirstItem("F").get(i));
        }
        for (int i = 0; i < getFirstItem("Y").size(); i++) {
            firstList.add(getFirstItem("Y").get(i));
        }

        SuperAdapter = new ParametersAdapter(this, firstList);
        listview_first.setAdapter(SuperAdapter);
        listview_first.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Debounce: a tap less than 1000 ms after the previous accepted tap returns
                // without doing anything.
                long time = System.currentTimeMillis();
                if ((time - limiTime) < 1000) {
                    return;
                }
                limiTime = time;
                times = 0;
                // Only 【F03】 and 【F04】 depend on the current gear, and the gear is read only when
                // Status is not "lixian". The read targets address handleHightAddress(1) in hex
                // followed by 40 in hex.
                if ((firstList.get(position).getArgsParam().equals("【F03】") ||
                        firstList.get(position).getArgsParam().equals("【F04】")) && !Status.equals("lixian")) {
                    getGear = true;
                    ParamTag = "D";
                    progressDialog = new ProgressDialog(ExpertDebugParamSetActivity.this);
                    progressDialog.setMessage(getResources().getString(R.string.request_gear));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    bluetoothLeService.readBLueToothData("02", "03"
                            , DecimalToHex.decimalToHexString(handleHightAddress(1)) + DecimalToHex.decimalToHexString(40), "01");
                }
                // Retry loop for the gear read. Every 400 ms, times goes up by one and the read is
                // sent again while getGear stays true. On the fifth tick, about 2 s after the tap,
                // a failure toast is shown and getGear is cleared. Once getGear is cleared
                // elsewhere before that tick, the dialog closes and the group opens.
                if (getGear) {
                    Handler handler = new Handler();
                    // 获取档位
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The count is checked before getGear, so the fifth tick always
                            // reports failure.
                            times++;
                            if (times == 5) {
                                Toast.makeText(ExpertDebugParamSetActivity.this, R.string.request_gear_fail, Toast.LENGTH_SHORT).show();
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                getGear = false;
                            } else {
                                if (getGear) {
                                    bluetoothLeService.readBLueToothData("02", "03"
                                            , DecimalToHex.decimalToHexString(handleHightAddress(1)) + DecimalToHex.decimalToHexString(40), "01");
                                    handler.postDelayed(this, 400);
                                } else {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    }
                                    // Opening a group means setting Args and moving to page 1,
                                    // which triggers onPageSelected(1) and loads the list.
                                    Args = firstList.get(position).getArgsParam();
                                    selectParamter(1);
                                }
                            }

                        }
                    }, 400);
                } else {
                    Args = firstList.get(position).getArgsParam();
                    selectParamter(1);
                }

            }
        });

        //获取原始二级数据
        secondList = getSecondItem(firstList.get(0).getArgsParam());
        // The initial list belongs to the first group in firstList; this call needs at least one
        // group row in the database.
        ChildAdapter = new childAdapter(this, secondList, paramsValue);
        listview_second.setAdapter(ChildAdapter);
        listview_second.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                long time = System.currentTimeMillis();
                if ((time - limiTime) < 1000) {
                    return;
                }
                limiTime = time;
                // position indexes the list the adapter is currently showing, so the filtered list
                // must be used while the difference view is on.
                if (isShowDifferent) {
                    RageExplain = secondList_filter.get(position).getRageExplainParam();
                    descr = secondList_filter.get(position).getExplainParam();
                    arg = secondList_filter.get(position).getArgsParam();
                } else {
                    RageExplain = secondList.get(position).getRageExplainParam();
                    descr = secondList.get(position).getExplainParam();
                    arg = secondList.get(position).getArgsParam();
                }
                //参数
                ParamTag = arg.substring(1, 2);

                try {
                    //参数表示
                    firstAdd = Integer.parseInt(arg.substring(2, 4));
                    // The code is read by character positions. Example: 【F06-05】 gives ParamTag
                    // "F" from index 1, firstAdd 6 from "06" at indices 2–3, and seconAdd 5 from
                    // index 5 up to the last character. The character at index 4 is skipped.
                    seconAdd = Integer.parseInt(arg.substring(5, arg.length() - 1));
                    //第6组的3~8号参数需先筛选
                    if (firstAdd == 6) {
                        if (seconAdd >= 3 && seconAdd <= 8) {
                            showProgress();
                            FilterGroup = 6;
                            isFilter = true;
                            // requireAdd gets the same index as seconAdd, parsed again from the
                            // code.
                            requireAdd = Integer.parseInt(arg.substring(5, arg.length() - 1));
                            initData();
                        }

                    }


                } catch (Exception e) {
                    // A parse error is only logged, and the read below still runs.
                    Log.e("int Error", e.toString());
                }

                //参数反显
                if (!application.isConnect) {
                    // When disconnected, only the toast is shown: no read is sent and the row is
                    // not marked.
                    Toast.makeText(ExpertDebugParamSetActivity.this, ExpertDebugParamSetActivity.this.getResources().getString(R.string.bluetooth_disconnect_toast), Toast.LENGTH_LONG).show();
                } else {
                    if (bluetoothLeService != null) {
                        // The register address is built from the group and index, each converted
                        // to hex and concatenated, the same way as the gear read.
                        bluetoothLeService.readProperty(DecimalToHex.decimalToHexString(handleHightAddress(firstAdd)) + DecimalToHex.decimalToHexString(seconAdd));
                    }
                    // The row is marked in whichever list is displayed, matching how position was
                    // resolved above.
                    if (isShowDifferent) {
                        secondList_filter.get(position).setClick(true);
                    } else {
                        secondList.get(position).setClick(true);
                    }

                    isSendMsg = true;
                    ChildAdapter.notifyDataSetChanged();
                }

            }
        });
        show_different = findViewById(R.id.show_different);
        show_different_img = (ImageView) findViewById(R.id.show_different_img);
        show_different_img.setOnClickListener(this);
        show_different_text = (TextView) findViewById(R.id.show_different_text);
        show_different_text.setOnClickListener(this);
        // Starts on the group page. This runs after show_different is assigned, and the listener
        // above uses show_different.
        selectParamter(0);
    }

    /**
     * 顶部按钮菜单选择事件
     *
     * @param num 选择状态(左侧被选中,右侧被选中)
     */
    private void selectParamter(int num) {
        // Moving the pager fires onPageSelected when the page actually changes, and that is what
        // loads the child list.
        viewpager.setCurrentItem(num);
        switch (num) {
            case 0: {
                first_parameter.setTextColor(getResources().getColor(R.color.app_color));
                first_parameter_line.setBackgroundResource(R.color.app_color);
                second_parameter.setTextColor(getResources().getColor(R.color.black));
                second_parameter_line.setBackgroundResource(R.color.white);
                isSceconMenu = false;
                break;
            }
            case 1: {
                first_parameter.setTextColor(getResources().getColor(R.color.black));
                first_parameter_line.setBackgroundResource(R.color.white);
                second_parameter.setTextColor(getResources().getColor(R.color.app_color));
                second_parameter_line.setBackgroundResource(R.color.app_color);
                isSceconMenu = true;
                break;

            }

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_imgButton:
                finish();
                break;
            case R.id.first_parameter:
                selectParamter(0);
                break;
            case R.id.second_parameter:
                selectParamter(1);
                break;
            case R.id.show_different_img:
            case R.id.show_different_text:
                // The difference toggle is only reachable on page 0, because show_different is
                // hidden on page 1. The new flag therefore takes effect the next time page 1 is
                // entered.
                if (Status.equals("lixian")) {
                    Toast.makeText(this, R.string.offline_warning, Toast.LENGTH_SHORT).show();
                    return;
                }
                isShowDifferent = !isShowDifferent;
                if (isShowDifferent) {
                    show_different_img.setBackground(getResources().getDrawable(R.drawable.save_psw));
                } else {
                    show_different_img.setBackground(getResources().getDrawable(R.drawable.no_save_psw));
                }
                break;
            default:
                break;
        }
    }


    //获取父ListView
    public List<superParam> getFirstItem(String str) {
        // Returns the group rows the database holds for one tag letter (D, F or Y in this class).
        List<superParam> list = DBHelper.getInstance(this).getsuperParams(str);
        return list;

    }

    /**
     * 获取子数据
     *
     * @param args 参数组名
     */
    public List<childParams> getSecondItem(String args) {
        //所有参数数据
        List<childParams> Argslist_1 = DBHelper.getInstance(this).getChildParams(args);
        // Click marks are cleared on each load, so a row marked during an earlier visit starts
        // unmarked.
        for (int i = 0; i < Argslist_1.size(); i++) {
            Argslist_1.get(i).setClick(false);
        }

        //F03/F04只保留当前档位的参数
        if (args.equals("【F03】") ||
                args.equals("【F04】")) {
            int gear;
            if (args.equals("【F03】")) {
                gear = OD_gear - 1;
            } else {
                gear = CD_gear - 1;
            }
            List<childParams> Argslist_0 = new ArrayList<>();
            for (int i = 0; i < Argslist_1.size(); i++) {
                if (i >= 1 && i <= 24) {
                    // Rows 1 to 24 form four blocks of six, one block per gear; rows outside that
                    // range are always kept. Example: OD_gear 2 gives gear 1, so rows 7 to 12 are
                    // kept. A gear outside 1 to 4 keeps none of rows 1 to 24.
                    if ((i - 1) / 6 == gear) {
                        Argslist_0.add(Argslist_1.get(i));
                    }
                } else {
                    Argslist_0.add(Argslist_1.get(i));
                }
            }
            Argslist_1 = Argslist_0;
        }
        return Argslist_1;
    }


    /**
     * 广播类
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Log.i(TAG, "onReceive:onReceive:actionaction " + action);

            // This action resets the screen. The flag is forced off, so the icon test below always
            // takes the off branch.
            if (action.equals("ExpertDebugParamSetActivity_show")) {
                isShowDifferent = false;
                if (isShowDifferent) {
                    show_different_img.setBackground(getResources().getDrawable(R.drawable.save_psw));
                } else {
                    show_different_img.setBackground(getResources().getDrawable(R.drawable.no_save_psw));
                }
                // Registers this activity with the shared callback singleton, so Bluetooth read
                // results come back here.
                callBack = ReadBluetoothDataCallBack.getInstance();
                callBack.setOnCallBack(ExpertDebugParamSetActivity.this);
                Status = share.getString("Status", "");
                // Without a "From" extra, the screen goes back to the first group and the group
                // page. With the extra, the current group and page are kept.
                if (intent.getStringExtra("From") == null) {
                    Args = firstList.get(0).getArgsParam();
                    secondList = getSecondItem(firstList.get(0).getArgsParam());
                    viewpager.setCurrentItem(0);
                } else {
                    // With the difference view off, the list shows every row again, as taps
                    // index the full list.
                    ChildAdapter.setSelectedPositionNoNotify(0, secondList, paramsValue);
                    ChildAdapter.notifyDataSetChanged();
                    have_no_different.setVisibility(View.GONE);
                }
            } else if (action.equals("ExpertDebugParamSetActivity_show_back")) {
                // Back from page 1 returns to the group page; back from page 0 hands control on
                // with a "ToMonitor" broadcast.
                if (viewpager.getCurrentItem() != 0) {
                    viewpager.setCurrentItem(0);
                } else {
                    Intent toMonitor = new Intent("ToMonitor");
                    sendBroadcast(toMonitor);
                }
            } else if (action.equals("ExpertDebugParamSetActivity_Fiter_over")) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // Clearing the flag makes the next onPageSelected for the same group show the
                // stored lists instead of filtering again.
                isFilterList = false;
                if (isShowDifferent) {
                    if (secondList_filter.size() == 0) {
                        have_no_different.setVisibility(View.VISIBLE);
                    } else {
                        ChildAdapter.setSelectedPositionNoNotify(0, secondList_filter, paramsValue);
                        ChildAdapter.notifyDataSetChanged();
                        have_no_different.setVisibility(View.GONE);
                    }
                } else {
                    ChildAdapter.setSelectedPositionNoNotify(0, secondList, paramsValue);
                    ChildAdapter.notifyDataSetChanged();
                    have_no_different.setVisibility(View.GONE);
                }
                // Has no effect if page 1 is already selected, because the list has already been
                // refreshed above.
                selectParamter(1);
            }
        }
    };

    /**
     * 创建意图过滤器
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        // Lists the three actions handled by broadcastReceiver.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ExpertDebugParamSetActivity_show");
        intentFilter.addAction("ExpertDebugParamSetActivity_show_back");
        intentFilter.addAction("ExpertDebugParamSetActivity_Fiter_over");
        return intentFilter;
    }

}
