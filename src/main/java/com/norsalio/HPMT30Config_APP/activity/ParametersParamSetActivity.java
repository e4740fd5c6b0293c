/*
 * Shows a two-page parameter browser: page 0 lists the top-level groups that DBHelper returns for
 * set "YYH", and page 1 lists the child parameters of the group held in Args. Tapping a group
 * stores its key in Args and switches to page 1. The page listener then reloads the child rows,
 * restores cached values from shared preferences, and either starts FilterList or fills the
 * adapter with the full or difference-filtered list. Tapping a child parses register addresses
 * from its key and asks the Bluetooth service to read them. Broadcasts drive showing, back
 * navigation and the end of filtering, and all these paths share base-class state such as Args,
 * secondList, secondList_filter, paramsValue, isShowDifferent and progressDialog.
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
 * The activity's own onItemClick is empty; each list gets its own anonymous listener, and
 * setCallBack makes this instance the receiver of the ReadBluetoothDataCallBack singleton.
 */
public class ParametersParamSetActivity extends BaseParamSetActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ReadBluetoothDataCallBack.onReadBlutoothData{

    /**
     * ViewPager 页面（一级、二级菜单）
     */
    private List<View> viewList = new ArrayList<View>();
    private PagerAdapter pagerAdapter;
    private ViewPager viewpager;
    /**
     * True while page 1 is selected and false on page 0; only selectParamter writes it.
     */
    private boolean isSceconMenu;
    private TextView first_parameter, second_parameter, have_no_different;
    private View first_parameter_line, second_parameter_line;
    private LinearLayout show_different;
    private ImageView show_different_img;

    private ListView listview_first,listview_second;
    private List<superParam> firstList = new ArrayList<superParam>();
    private ParametersAdapter SuperAdapter;
    /**
     * Time of the last accepted tap, shared by both lists, so a tap on either list within 1000 ms
     * of an accepted tap on the other is also ignored.
     */
    private long limiTime = 0;
    /**
     * Loaded from preferences key "Status" only when the show broadcast arrives; the value
     * "lixian" skips the gear read and blocks the difference toggle.
     */
    private String Status = "";
    /**
     * 读档位的重试次数
     */
    private int times = 0;
    private String changeValue = "";
    private TextView show_different_text;
    private String TAG = "ParametersParamSetActivity_infos";
    /**
     * Handles the three actions added in makeGattUpdateIntentFilter; it is registered in onCreate
     * and removed in onDestroy.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.i(TAG,"onReceive:onReceive:actionaction "+action);
            if (action.equals("ParametersParamSetActivity_show")){
                // Registers again with the callback singleton so Bluetooth replies reach this
                // screen once it is shown again.
                setCallBack();
                // Every show broadcast turns the difference view off, so the icon chosen below is
                // always no_save_psw.
                isShowDifferent = false;
                if (isShowDifferent) {
                    show_different_img.setBackground(getResources().getDrawable(R.drawable.save_psw));
                } else {
                    show_different_img.setBackground(getResources().getDrawable(R.drawable.no_save_psw));
                }
                Status = share.getString("Status", "");
                // With no "From" extra the screen resets to the first group and page 0; this reads
                // firstList.get(0), so at least one group row must exist.
                if (intent.getStringExtra("From")==null) {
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
            } else if (action.equals("ParametersParamSetActivity_show_back")) {
                // Back on page 1 returns to page 0; back on page 0 sends "ToMonitor" instead of
                // finishing here.
                if (viewpager.getCurrentItem() != 0) {
                    viewpager.setCurrentItem(0);
                } else {
                    sendBroadcast(new Intent("ToMonitor"));
                }
            } else if (action.equals("ParametersParamSetActivity_Fiter_over")) {
                // Dismisses the dialog that the filtering path may have opened and nulls it, so a
                // second broadcast does nothing here.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // Clearing the flag lets later page selections reuse the built lists without
                // filtering again.
                isFilterList = false;
                if (isShowDifferent) {
                    // An empty filtered list shows the "no difference" text instead of an empty
                    // list.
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
                // Keeps page 1 in view once filtering is done.
                selectParamter(1);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parameters_paramset);
        // Receiver callbacks run on the main thread, which is busy with this onCreate, so no
        // broadcast is handled before initView has built the views it touches.
        registerReceiver(broadcastReceiver, makeGattUpdateIntentFilter());
        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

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
        // Both pages are inflated once and kept in viewList, so the pager adds and removes the
        // same view instances and their list views survive page changes.
        View firstdebug = LayoutInflater.from(this).inflate(R.layout.expert_debug_first, null);
        View seconddebug = LayoutInflater.from(this).inflate(R.layout.expert_debug_second, null);
        listview_first = (ListView) firstdebug.findViewById(R.id.listview_first);
        listview_second = (ListView) seconddebug.findViewById(R.id.listview_second);

        viewList.add(firstdebug);
        viewList.add(seconddebug);
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
                container.removeView(viewList.get(position));
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // The page view itself is the key object, which is why isViewFromObject compares
                // by identity.
                container.addView(viewList.get(position));
                return viewList.get(position);
            }
        };
        // 给ViewPager添加适配器
        viewpager.setAdapter(pagerAdapter);
        // 给ViewPager设置切换监听，在监听中设置按钮颜色的变化
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The index is read back from the pager rather than from the argument; page 0
                // shows the difference toggle and page 1 hides it and rebuilds the child list.
                int index = viewpager.getCurrentItem();
                selectParamter(index);
                if (index == 0) {
                    show_different.setVisibility(View.VISIBLE);
                    have_no_different.setVisibility(View.GONE);
                } else {
                    show_different.setVisibility(View.GONE);
                    // Clearing values and rows and handing the empty list to the adapter stops the
                    // previous group's rows from showing while the new group loads.
                    paramsValue.clear();
                    secondList.clear();
                    ChildAdapter.setSelectedPositionNoNotify(0, secondList, paramsValue);
                    ChildAdapter.notifyDataSetChanged();
                    Log.d(TAG, "onPageSelected: " + Args);
                    // The U2 group is cut down to the current gear groups inside getSecondItem.
                    secondList = getSecondItem(Args);
                    // Cached values are stored in shared preferences under the group key as a JSON
                    // object of string pairs; if none exists, isFilterList forces FilterList to
                    // run.
                    if (!share.getString(Args, "").equals("")) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<HashMap<String,String>>(){}.getType();
                        HashMap<String,String> params = gson.fromJson(share.getString(Args, ""), type);
                        Log.d(TAG,"onPageSelected: "+params.size());
                        paramsValue = params;
                    } else {
                        isFilterList = true;
                    }
                    // Args_D records which group the filtered list was built for, so difference
                    // mode refilters only when the group changes.
                    if (isShowDifferent && !Args_D.equals(Args)) {
                        secondList_filter.clear();
                        isFilterList = true;
                        Args_D = Args;
                    }
                    Log.d(TAG,"onPageSelected: "+Args);
                    // On this path the adapter is not updated here; the receiver's Fiter_over
                    // branch refreshes the list once filtering ends.
                    if (isFilterList) {
                        FiterActivity = "ParametersParamSetActivity";
                        FilterList(ParametersParamSetActivity.this);
                    } else if (isShowDifferent){
                        // Without refiltering, difference mode shows the stored filtered list, or
                        // the "no difference" text when it is empty.
                        if (secondList_filter.size() == 0) { // 显示不同，过滤之后没有数据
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

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // The group list is loaded once; firstList is never reloaded in this activity.
        firstList.addAll(getFirstItem("YYH"));

        SuperAdapter = new ParametersAdapter(ParametersParamSetActivity.this,firstList);
        listview_first.setAdapter(SuperAdapter);
        listview_first.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Taps closer than 1000 ms to the last accepted tap are dropped: with an accepted
                // tap at 5000 ms, a tap at 5600 is ignored and one at 6100 is accepted.
                if (System.currentTimeMillis() - limiTime < 1000) {
                    return;
                }
                limiTime = System.currentTimeMillis();
                // Resets the retry counter that the polling runnable below increments.
                times = 0;
                /*
                 * U2 需要先读取档位，二级菜单按 OD/CD 档位分组显示
                 */
                if (firstList.get(position).getArgsParam().equals("U2") && !Status.equals("lixian")) {
                    /*
                     * 1，先把值读到; 2，跳转界面
                     */
                    // 开始读档位
                    getGear = true;
                    // Sets ParamTag to "D" for the gear read; child taps later overwrite it from
                    // the parameter key.
                    ParamTag = "D";
                    progressDialog = new ProgressDialog(ParametersParamSetActivity.this);
                    progressDialog.setMessage(getResources().getString(R.string.request_gear));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // Sends the first gear read request; the runnable below repeats the same
                    // request while getGear stays true.
                    bluetoothLeService.readBLueToothData("02", "03", DecimalToHex.decimalToHexString(handleHightAddress(1)) + DecimalToHex.decimalToHexString(40), "01");

                }
                // getGear is a shared field, so it can still be true from an earlier attempt even
                // when the tapped group is not U2.
                if (getGear) {
                    final Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Trace: runs 1 to 4 (at 400 ms intervals) each resend and re-post, so
                            // with the first request five reads go out; run 5, about 2000 ms after
                            // the tap, gives up.
                            times = times + 1;
                            Log.d(TAG, "readDataFromBlutooth:time " + times+" "+getGear);
                            if (times == 5) {
                                // 多次未读到，放弃
                                Toast.makeText(ParametersParamSetActivity.this, R.string.request_gear_fail, Toast.LENGTH_SHORT).show();
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                // After giving up, Args is left unchanged and the page stays on
                                // the group list.
                                getGear = false;
                            } else if (getGear) {
                                bluetoothLeService.readBLueToothData("02", "03", DecimalToHex.decimalToHexString(handleHightAddress(1)) + DecimalToHex.decimalToHexString(40), "01");
                                mHandler.postDelayed(this, 400);
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                // The final position captured at tap time selects the group once
                                // getGear has been cleared, which this file does only at the fifth
                                // run.
                                Args = firstList.get(position).getArgsParam();
                                selectParamter(1);
                            }
                        }
                    }, 400);

                } else {
                    Args = firstList.get(position).getArgsParam();
                    selectParamter(1);
                }
            }
        });

        // Builds the initial child list from the first group, which again needs firstList to be
        // non-empty.
        secondList = getSecondItem(firstList.get(0).getArgsParam());
        // The adapter receives the current secondList and paramsValue objects; later code
        // reassigns these fields, so changes reach the adapter through
        // setSelectedPositionNoNotify.
        ChildAdapter = new childAdapter(ParametersParamSetActivity.this,secondList, paramsValue);
        listview_second.setAdapter(ChildAdapter);
        listview_second.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (System.currentTimeMillis() - limiTime < 1000) {
                    return;
                }
                limiTime = System.currentTimeMillis();

                // The position indexes the filtered list in difference mode and the full list
                // otherwise, so it matches only if the adapter was last given that same list.
                if (isShowDifferent) {
                    RageExplain = secondList_filter.get(position).getRageExplainParam();
                    descr = secondList_filter.get(position).getExplainParam();
                    arg = secondList_filter.get(position).getArgsParam();
                    // ParamTag is the one character at index 1 of the parameter key.
                    ParamTag = arg.substring(1,2);
                } else {
                    RageExplain = secondList.get(position).getRageExplainParam();
                    descr = secondList.get(position).getExplainParam();
                    arg = secondList.get(position).getArgsParam();
                    ParamTag = arg.substring(1,2);
                }

                // 从参数名中解析出地址
                try {
                    // The group is parsed as decimal from key indices 2 and 3, and the address
                    // from index 5 up to but not including the last character; "06" gives 6 and
                    // "08" gives 8.
                    firstAdd = Integer.parseInt(arg.substring(2,4));
                    seconAdd = Integer.parseInt(arg.substring(5,arg.length()-1));
                    // Group 6 with addresses 3 through 8 triggers filtering through initData, with
                    // requireAdd holding the same parsed address.
                    if (firstAdd == 0X06 && seconAdd >=0X03 && seconAdd <= 0x08) {
                        showProgress();
                        FilterGroup = 0X06;
                        isFilter = true;
                        requireAdd = Integer.parseInt(arg.substring(5,arg.length()-1));
                        initData();
                    }
                } catch (Exception e) {
                    // If parsing fails, firstAdd and seconAdd keep their earlier values, and the
                    // read below uses those.
                    Log.e("int Error",e.toString());
                }

                // When disconnected, the method returns before reading and before the row is
                // marked as clicked.
                if (!application.isConnect) {
                    Toast.makeText(ParametersParamSetActivity.this,getResources().getString(R.string.bluetooth_disconnect_toast),Toast.LENGTH_LONG).show();
                    return;
                }
                if (bluetoothLeService != null) {
                    // The read address is the high part from handleHightAddress(firstAdd) in hex,
                    // followed by seconAdd in hex.
                    bluetoothLeService.readProperty(DecimalToHex.decimalToHexString(handleHightAddress(firstAdd))+DecimalToHex.decimalToHexString(seconAdd));
                }

                // The clicked flag on the row stays set until getSecondItem reloads the group and
                // clears every row's flag.
                isSendMsg = true;
                if (isShowDifferent) {
                    secondList_filter.get(position).setClick(true);
                } else {
                    secondList.get(position).setClick(true);
                }
                ChildAdapter.notifyDataSetChanged();
            }
        });

        show_different = (LinearLayout) findViewById(R.id.show_different);
        show_different_img = (ImageView) findViewById(R.id.show_different_img);
        show_different_img.setOnClickListener(this);
        show_different_text = (TextView) findViewById(R.id.show_different_text);
        show_different_text.setOnClickListener(this);
        // Starts on page 0 with the first tab highlighted.
        selectParamter(0);
    }

    /**
     * Registers the callback again on each switch; setCurrentItem fires onPageSelected only when
     * the page changes, so calling it for the page already shown does not rebuild the list.
     */
    private void selectParamter(int index) {
        setCallBack();
        viewpager.setCurrentItem(index);
        switch (index) {
            case 0:
                first_parameter.setTextColor(getResources().getColor(R.color.app_color));
                first_parameter_line.setBackgroundResource(R.color.app_color);
                second_parameter.setTextColor(getResources().getColor(R.color.black));
                second_parameter_line.setBackgroundResource(R.color.white);
                isSceconMenu = false;
                break;
            case 1:
                first_parameter.setTextColor(getResources().getColor(R.color.black));
                first_parameter_line.setBackgroundResource(R.color.white);
                second_parameter.setTextColor(getResources().getColor(R.color.app_color));
                second_parameter_line.setBackgroundResource(R.color.app_color);
                isSceconMenu = true;
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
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
                // Offline mode blocks the toggle and shows a warning instead.
                if (Status.equals("lixian")) {
                    Toast.makeText(this, R.string.offline_warning, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The toggle only flips the flag and icon; the list changes the next time page 1
                // is selected.
                isShowDifferent = !isShowDifferent;
                if (isShowDifferent) {
                    show_different_img.setBackground(getResources().getDrawable(R.drawable.save_psw));
                } else {
                    show_different_img.setBackground(getResources().getDrawable(R.drawable.no_save_psw));
                }
                break;
        }
    }

    /**
     * 一级菜单
     */
    public List<superParam> getFirstItem(String set) {
        // Returns the DBHelper rows for the given set key unchanged.
        List<superParam> arrayList = DBHelper.getInstance(ParametersParamSetActivity.this).getsuperParams(set);
        return arrayList;
    }

    /**
     * 二级菜单参数
     */
    public List<childParams> getSecondItem(String args) {
        // Every row's clicked flag is reset on each load, so no row stays marked from a previous
        // visit.
        List<childParams> arrayList = DBHelper.getInstance(ParametersParamSetActivity.this).getChildParams(args);
        for (int i =0;i<arrayList.size(); i++) {
            arrayList.get(i).setClick(false);
        }
        // For U2, rows 1 to 24 form four blocks of six chosen by OD_gear and rows 29 to 52 four
        // blocks chosen by CD_gear; row 0, rows 25 to 28 and rows from 53 on are always kept.
        if (args.equals("U2")) {
            // 只保留当前 OD/CD 档位对应的分组
            List<childParams> arrayList_1 = new ArrayList<>();
            Log.d(TAG, "getSecondItem: "+OD_gear);
            Log.d(TAG, "getSecondItem: "+CD_gear);
            for (int i = 0; i < arrayList.size(); i++) {
                if (i >= 1 && i <= 24) {
                    // Trace: OD_gear 2 keeps rows where (i-1)/6 is 1, that is rows 7 to 12; a gear
                    // outside 1 to 4 keeps none of this range.
                    if ((i-1)/6==(OD_gear-1)) {
                        arrayList_1.add(arrayList.get(i));
                    }
                } else if (i>=29 && i<=52) {
                    // Trace: CD_gear 3 keeps rows where (i-29)/6 is 2, that is rows 41 to 46.
                    if ((i-29)/6==(CD_gear-1)) {
                        arrayList_1.add(arrayList.get(i));
                    }
                } else {
                    arrayList_1.add(arrayList.get(i));
                }
            }
            arrayList = arrayList_1;
        }
        return arrayList;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }
    /**
     * Makes this activity the listener of the shared ReadBluetoothDataCallBack instance, replacing
     * whichever listener was set before.
     */
    private void setCallBack() {
        callBack = ReadBluetoothDataCallBack.getInstance();
        callBack.setOnCallBack(this);
    }
    /**
     * The action strings must match those compared in the receiver, or the broadcasts are never
     * delivered to it.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ParametersParamSetActivity_show");
        intentFilter.addAction("ParametersParamSetActivity_show_back");
        intentFilter.addAction("ParametersParamSetActivity_Fiter_over");
        return intentFilter;
    }
}
