/*
 * Shows a Bluetooth LE door controller's live state and sends it commands. onCreateView builds the
 * view once, registers this fragment as the listener on the shared ReadBluetoothDataCallBack, and
 * getInitInfo reads registers 0a17, 0803 and 0003. Every reply comes back through
 * readDataFromBlutooth, which splits it into hex tokens and updates the mode tabs, door-button
 * behaviour, times box, info pages, LEDs and door picture. The command methods openDoor,
 * closeDoor, reSet, self, zhengding, setTimes and resetTimes each stop activity.runnable on
 * activity.handler, post one write after a short delay, and repost the runnable 300 ms after that
 * write. Confirmation dialogs also stop the runnable, and their cancel button reposts it. Fields
 * such as controlType, nowType, isRunning and clickTime carry state between taps, dialogs and
 * replies.
 */
package com.norsalio.HPMT30Config_APP.menu;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.activity.DeviceScanActivity;
import com.norsalio.HPMT30Config_APP.activity.MainActivity;
import com.norsalio.HPMT30Config_APP.base.BaseFragment;
import com.norsalio.HPMT30Config_APP.utils.http.ReadBluetoothDataCallBack;
import com.norsalio.HPMT30Config_APP.utils.tools.DecimalToHex;
import com.norsalio.HPMT30Config_APP.utils.tools.HanleAlterFunctionParameter;
import com.norsalio.HPMT30Config_APP.utils.tools.SetRatioForParameter;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * Acts both as the Bluetooth reply listener and as the click listener for the tabs and buttons.
 * The inflated layout is kept in the inherited view field and returned again by later onCreateView
 * calls, so the view fields bound once in initView keep pointing at the views on screen.
 */
public class MonitorFragment extends BaseFragment implements ReadBluetoothDataCallBack.onReadBlutoothData, View.OnClickListener {
    //顶部按钮
    private TextView control, duanzi, show,can, now_times, set_times_btn, reset_times_btn;
    //中间内容界面


    private ImageView learn_btn, reset_btn, open_door_btn, close_door_btn, stop_btn, zhengding_btn, reset_btn2,stop_btn2, begin_btn;
    //下方详情布局
    private LinearLayout control_interface, control_learn, control_zhengding, control_interface_top, control_interface_bottom
            ,show_interface;

    /**
     * The index in this list equals the mode number used by selectControl: control is 0, duanzi 1,
     * show 2 and again 3, can 4. A mode of 3 therefore highlights show, and any mode above 4 makes
     * textViews.get throw.
     */
    private List<TextView> textViews = new ArrayList<>();
    private boolean showParametView = true;
    /**
     * Set by the selectMenue dialog right after it writes a mode, then compared with the mode the
     * device reports. selectControl puts it back to -1 whether the report matches or not, so at
     * most one request is pending.
     */
    private int controlType = -1;//-1为初始值，用户一旦选定则赋值为选定的结果
    /**
     * 底部各类按钮
     */
    private EditText set_times_text;
    private Vibrator vibrator;
    private MainActivity activity;
    private SharedPreferences share;
    /**
     * The mode currently displayed, changed only by selectControl. Block 0x24 item 4 compares the
     * device's reported mode digit with it, and a stopped drive brings back the learn and
     * zhengding panels only while it is 0.
     */
    private int nowType = 0;
    /**
     * True while the ones digit of block 0x24 item 4 is nonzero; while it is set, the four mode
     * tabs only show a running-mode toast and send nothing.
     */
    private boolean isRunning = false;

    private String TAG = "MonitorFragment";
    private TextView fault_code;
    private ImageView run_statu_img;
    private TextView run_statu_text;
    private TextView door_statu;
    /**
     * Indexed by the ten-thousands digit of block 0x24 item 4, so digits 0 to 4 are valid; a
     * larger digit throws inside that item's try and is only logged. status_img uses the same
     * index, with 0 and 4 both mapped to the closed picture.
     */
    private int[] status = {R.string.invalid, R.string.opening, R.string.opened, R.string.closing, R.string.closed};
    private int[] status_img = {R.drawable.elevator_closed, R.drawable.door_opening, R.drawable.elevator_opened, R.drawable.door_closing, R.drawable.elevator_closed};
    private int img_id = 0;
    private ImageView door_img;
    /**
     * The thousands digit of the 0a17 reply. When it is 1 the open and close buttons repeat their
     * command while held; any other value makes them send one command on release.
     */
    private int controlDoorType = 0;
    private GifImageView door_gif;
    /**
     * Set while a door picture change is being held back and cleared 2 s later, so the picture
     * changes at most once every 2 s while the status text updates on every reply.
     */
    private boolean gifrunning = false;
    private LinearLayout monitor_linearLayout;
    // 上次点击时间
    private long clickTime = 0;
    // 快速点击时间间隔
    private int clickInterval = 400;

    /**
     * The fragment's own handler, used by the door-button repeats and by getInitInfo; it is
     * separate from activity.handler, so removing activity.runnable never cancels anything posted
     * here.
     */
    private Handler handler = new Handler();
    private LinearLayout monitor;
    private ViewPager monitor_infos;
    private List<View> viewList = new ArrayList<>();
    private PagerAdapter pagerAdapter;
    private List<TextView> infos_value = new ArrayList<>();
    private TextView speed;
    private ImageView infos_left, infos_right;
    /**
     * Page index shown by monitor_infos, kept in step by onPageSelected and by the arrow buttons,
     * so an arrow tap always steps from the page the user last swiped to.
     */
    private int nowPager;
    private ImageView di3_led;
    private ImageView cd_led, od_led, di1_led, di2_led, di4_led, di5_led, di6_led, doa_led, dca_led, pa_led;
    int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;//屏幕高度
    /**
     * A third of the full display height, for example 2400 / 3 = 800 px. The monitor layout
     * listener treats a bottom edge that grows by more than this as the soft keyboard closing.
     */
    final int mKeyHeight = screenHeight / 3;//键盘高度
    /**
     * Set by getInitInfo so that the next 0803 reply fills the times box instead of being checked
     * against it; the reply handler clears it again.
     */
    private boolean getTimes;
    private String test123;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered as not exported, so only this app's broadcasts of the two actions in
        // makeGattUpdateIntentFilter reach it. The call sits before the cached-view check and
        // therefore runs on every onCreateView, including those that return the kept view.
        ContextCompat.registerReceiver(getActivity(), broadcastReceiver, makeGattUpdateIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
        Log.d(TAG, "onCreate: onReceive:actionaction registerReceiver");
        // A view kept from an earlier call may still be attached to its old container; Android
        // refuses to add a child that already has a parent, so it is detached before being
        // returned.
        if (null != view) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (null != parent) {
                parent.removeView(view);
            }
            Log.d(TAG, "onCreateView_have: onReceive:actionaction");
            return view;

        }
        // Reached only on the first call: the vibrator, preferences, layout and listeners are set
        // up once and then reused.
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        share = getActivity().getSharedPreferences("hpmt", Context.MODE_PRIVATE);
        view = LayoutInflater.from(getActivity()).inflate(R.layout.monitor, null);
        initView();
        // activity must be assigned before getInitInfo, whose first read runs at once through
        // activity.mBluetoothLeService.
        activity = ((MainActivity) getActivity());
        // Registering before the reads lets their replies reach readDataFromBlutooth.
        setCallback();
        getInitInfo();
        Log.d(TAG, "onCreateView: onReceive:actionaction");
        return view;
    }

    @Override
    public void onResume() {
        // Registers this fragment again with the shared ReadBluetoothDataCallBack instance each
        // time it resumes, before the reads or taps that expect replies here.
        setCallback();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch only logs it so destruction continues.
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            Log.e(TAG, "onDestroy: " + e);
        }
        Log.w(TAG, "onDestroy: onReceive:actionaction");
    }

    /**
     * Binds the views, wires the click and touch listeners and builds the seven-page info pager;
     * it needs the view field already inflated, which onCreateView does just before calling it.
     */
    private void initView() {
        control_interface = view.findViewById(R.id.control_interface);
        control_learn = view.findViewById(R.id.control_learn);
        control_zhengding = view.findViewById(R.id.control_zhengding);
        control_interface_top = view.findViewById(R.id.control_interface_top);
        control_interface_bottom = view.findViewById(R.id.control_interface_bottom);
        show_interface = view.findViewById(R.id.show_interface);
        monitor_linearLayout = view.findViewById(R.id.monitor_linearLayout);
        monitor = view.findViewById(R.id.monitor);
        // Watches the outer layout's size to notice the soft keyboard closing, which by itself
        // does not take focus away from the times box.
        monitor.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // 键盘收起时取消输入框焦点
                if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > mKeyHeight)) {
                    // Losing focus runs the set_times_text focus listener, which shows
                    // monitor_linearLayout again. Example: bottom grows from 1400 to 2300 on a
                    // 2400 px screen; 900 is more than 800, so focus is cleared.
                    set_times_text.clearFocus();
                }
            }
        });
        control = view.findViewById(R.id.control);
        control.setOnClickListener(this);
        show = view.findViewById(R.id.show);
        show.setOnClickListener(this);
        duanzi = view.findViewById(R.id.duanzi);
        duanzi.setOnClickListener(this);
        can = view.findViewById(R.id.can);
        can.setOnClickListener(this);
        fault_code = view.findViewById(R.id.fault_code);
        fault_code.setOnClickListener(this);
        door_statu = view.findViewById(R.id.door_statu);
        cd_led = (ImageView) view.findViewById(R.id.cd_led);
        od_led = (ImageView) view.findViewById(R.id.od_led);
        di1_led = (ImageView) view.findViewById(R.id.di1_led);
        di2_led = view.findViewById(R.id.di2_led);
        di3_led = view.findViewById(R.id.di3_led);
        di4_led = (ImageView) view.findViewById(R.id.di4_led);
        di5_led = (ImageView) view.findViewById(R.id.di5_led);
        di6_led = (ImageView) view.findViewById(R.id.di6_led);
        doa_led = (ImageView) view.findViewById(R.id.doa_led);
        dca_led = (ImageView) view.findViewById(R.id.dca_led);
        pa_led = (ImageView) view.findViewById(R.id.pa_led);

        door_img = view.findViewById(R.id.door_img);
        run_statu_img = view.findViewById(R.id.run_statu_img);
        run_statu_text = view.findViewById(R.id.run_statu_text);
        learn_btn = view.findViewById(R.id.learn_btn);
        learn_btn.setOnClickListener(this);
        reset_btn = view.findViewById(R.id.reset_btn);
        reset_btn.setOnClickListener(this);
        open_door_btn = view.findViewById(R.id.open_door_btn);
        // With controlDoorType 1 the button is hold-to-repeat. ACTION_DOWN schedules sendOpenDoor
        // after 300 ms, it repeats every 300 ms, and ACTION_UP or ACTION_CANCEL removes it. A press
        // shorter than 300 ms sends nothing.
        open_door_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(TAG, "onTouch: " + v);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    open_door_btn.setImageResource(R.drawable.open_door_click);
                    if (controlDoorType == 1) {
                        vibrator.vibrate(100);
                        handler.postDelayed(sendOpenDoor, 300);
                    }
                }
                // A release or a cancelled touch stops the repeat, whatever the mode is by then.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    open_door_btn.setImageResource(R.drawable.open_door);
                    handler.removeCallbacks(sendOpenDoor);
                }
                // In any other mode the release counts as a tap: one openDoor is sent unless the
                // last debounced tap, on any button sharing clickTime, was within clickInterval.
                // Example: clickTime 1000 and release at 1300 gives 300, not above 400, so nothing
                // is sent.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    open_door_btn.setImageResource(R.drawable.open_door);
                    vibrator.vibrate(100);
                    if (controlDoorType == 1) {
                        handler.removeCallbacks(sendOpenDoor);
                    } else {
                        if (System.currentTimeMillis() - clickTime > clickInterval) {
                            clickTime = System.currentTimeMillis();
                            openDoor();
                        }
                    }


                }
                // Returning true claims the whole gesture, which is what lets the ACTION_UP arrive
                // here; the button has no click listener.
                return true;
            }
        });
        close_door_btn = view.findViewById(R.id.close_door_btn);
        // Mirrors the open button: sendCloseDoor repeats while held in mode 1, and closeDoor is
        // sent once on a debounced release otherwise.
        close_door_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d(TAG, "onTouch:ACTION_DOWN ");
                    close_door_btn.setImageResource(R.drawable.close_door_click);
                    if (controlDoorType == 1) {
                        vibrator.vibrate(100);
                        handler.postDelayed(sendCloseDoor, 300);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    close_door_btn.setImageResource(R.drawable.close_door);
                    handler.removeCallbacks(sendCloseDoor);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.d(TAG, "onTouch:ACTION_UP ");
                    close_door_btn.setImageResource(R.drawable.close_door);
                    vibrator.vibrate(100);
                    if (controlDoorType == 1) {
                        handler.removeCallbacks(sendCloseDoor);
                    } else {
                        if (System.currentTimeMillis() - clickTime > clickInterval) {
                            clickTime = System.currentTimeMillis();
                            closeDoor();
                        }
                    }

                }
                return true;
            }
        });
        stop_btn = view.findViewById(R.id.stop_btn);
        stop_btn.setOnClickListener(this);
        zhengding_btn = view.findViewById(R.id.zhengding_btn);
        zhengding_btn.setOnClickListener(this);
        reset_btn2 = view.findViewById(R.id.reset_btn2);
        reset_btn2.setOnClickListener(this);
        begin_btn = view.findViewById(R.id.begin_btn);
        begin_btn.setOnClickListener(this);
        stop_btn2 = view.findViewById(R.id.stop_btn2);
        stop_btn2.setOnClickListener(this);

        // show is added twice, which puts can at index 4 to match mode 4 in selectControl.
        textViews.add(control);
        textViews.add(duanzi);
        textViews.add(show);
        textViews.add(show);
        textViews.add(can);
        set_times_btn = view.findViewById(R.id.set_times_btn);
        set_times_btn.setOnClickListener(this);
        reset_times_btn = view.findViewById(R.id.reset_times_btn);
        reset_times_btn.setOnClickListener(this);
        now_times = view.findViewById(R.id.now_times);
        set_times_text = view.findViewById(R.id.set_times_text);
        // The monitor panel is hidden while the times box has focus and shown again when focus
        // leaves, including when the layout listener above clears it.
        set_times_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    monitor_linearLayout.setVisibility(View.GONE);
                } else {
                    monitor_linearLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        door_gif = view.findViewById(R.id.door_gif);
        door_gif.setFreezesAnimation(true);


        // Must run before setAdapter: the adapter reads viewList.size() and is never told about
        // later changes to the list.
        initMonitorInfos();

        monitor_infos = view.findViewById(R.id.monitor_infos);
        // Each page is one of the prebuilt views in viewList. instantiateItem attaches it and
        // returns the view itself as the key, isViewFromObject matches that key by identity, and
        // destroyItem only detaches the view so it can be attached again.
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView(viewList.get(position));
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                return super.getItemPosition(object);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(viewList.get(position));
                return viewList.get(position);
            }
        };
        monitor_infos.setAdapter(pagerAdapter);
        monitor_infos.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps nowPager in step with swipes so the arrows start from the right page.
                nowPager = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The arrow buttons wrap around the seven pages; see the infos_left and infos_right cases
        // in onClick.
        infos_left = view.findViewById(R.id.infos_left);
        infos_left.setOnClickListener(this);
        infos_right = view.findViewById(R.id.infos_right);
        infos_right.setOnClickListener(this);
    }


    /**
     * Builds seven pages from the same item layout. Entry i of infos_value is the value text on
     * page i; readDataFromBlutooth fills pages 0 to 3 from block 0 and pages 4 to 6 from block 6.
     */
    private void initMonitorInfos() {
        View view0 = LayoutInflater.from(getActivity()).inflate(R.layout.infos_item, null);
        TextView infos_name0 = view0.findViewById(R.id.infos_name);
        TextView infos_value0 = view0.findViewById(R.id.infos_value);
        infos_name0.setText(R.string.monitor_info0);
        infos_value.add(infos_value0);
        View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.infos_item, null);
        TextView infos_name1 = view1.findViewById(R.id.infos_name);
        TextView infos_value1 = view1.findViewById(R.id.infos_value);
        infos_name1.setText(R.string.monitor_info1);
        infos_value.add(infos_value1);
        View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.infos_item, null);
        TextView infos_name2 = view2.findViewById(R.id.infos_name);
        TextView infos_value2 = view2.findViewById(R.id.infos_value);
        infos_name2.setText(R.string.monitor_info2);
        infos_value.add(infos_value2);
        View view3 = LayoutInflater.from(getActivity()).inflate(R.layout.infos_item, null);
        TextView infos_name3 = view3.findViewById(R.id.infos_name);
        TextView infos_value3 = view3.findViewById(R.id.infos_value);
        infos_name3.setText(R.string.monitor_info3);
        infos_value.add(infos_value3);
        View view4 = LayoutInflater.from(getActivity()).inflate(R.layout.infos_item, null);
        TextView infos_name4 = view4.findViewById(R.id.infos_name);
        TextView infos_value4 = view4.findViewById(R.id.infos_value);
        infos_name4.setText(R.string.monitor_info4);
        infos_value.add(infos_value4);
        View view5 = LayoutInflater.from(getActivity()).inflate(R.layout.infos_item, null);
        TextView infos_name5 = view5.findViewById(R.id.infos_name);
        TextView infos_value5 = view5.findViewById(R.id.infos_value);
        infos_name5.setText(R.string.monitor_info5);
        infos_value.add(infos_value5);
        View view6 = LayoutInflater.from(getActivity()).inflate(R.layout.infos_item, null);
        TextView infos_name6 = view6.findViewById(R.id.infos_name);
        TextView infos_value6 = view6.findViewById(R.id.infos_value);
        infos_name6.setText(R.string.monitor_info6);
        infos_value.add(infos_value6);
        viewList.add(view0);
        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);
        viewList.add(view4);
        viewList.add(view5);
        viewList.add(view6);
    }

    /**
     * Used only by the open button's hold-to-repeat. Writes 0001 to the register built from 11 and
     * 2, then posts itself again 300 ms later until the touch listener removes it; unlike openDoor
     * it neither stops nor reposts activity.runnable.
     */
    private Runnable sendOpenDoor = new Runnable() {
        @Override
        public void run() {
            activity.mBluetoothLeService.writeBLueToothData("02", "10", DecimalToHex.decimalToHexString(11) + DecimalToHex.decimalToHexString(2), "01", "0001");
            handler.postDelayed(this, 300);
        }
    };

    /**
     * The same loop as sendOpenDoor, writing 000a to the same register.
     */
    private Runnable sendCloseDoor = new Runnable() {
        @Override
        public void run() {
            activity.mBluetoothLeService.writeBLueToothData("02", "10", DecimalToHex.decimalToHexString(11) + DecimalToHex.decimalToHexString(2), "01", "000a");
            handler.postDelayed(this, 300);
        }
    };

    /**
     * The reply is a string of space-separated hex tokens. Tokens 2 and 3 give the register
     * address, for example "00 03" gives firstItem=0 and secondItem=3. A first token of "FF" is
     * only logged.
     */
    @Override
    public void readDataFromBlutooth(String data) {
        // The whole parse is in one try: a reply with too few tokens, a non-hex token or a failing
        // UI call is logged with the raw data and the rest of that reply is dropped.
        int number;
        String[] dataArr;
        try {
            dataArr = data.split(" ");
            if (dataArr[0].equals("FF")) {
                Log.e("error", data);
            } else {
                int firstItem = Integer.parseInt(dataArr[2] + "", 16);
                int secondItem = Integer.parseInt(dataArr[3] + "", 16);
                // A reply of fewer than 8 tokens naming one of these four registers leads to a
                // read of that same register, whose longer reply is then handled by the else
                // branch. Register 0a17 gets no such re-read.
                if (dataArr.length < 8) {
                    if (firstItem == 0 && secondItem == 3) {
                        activity.mBluetoothLeService.readBLueToothData("02", "03", "0003", "01");
                    }
                    if (firstItem == 8 && secondItem == 3) {
                        activity.mBluetoothLeService.readBLueToothData("02", "03", "0803", "01");
                    }
                    if (firstItem == 1 && secondItem == 6) {
                        activity.mBluetoothLeService.readBLueToothData("02", "03", "0106", "01");
                    }
                    if (firstItem == 2 && secondItem == 6) {
                        activity.mBluetoothLeService.readBLueToothData("02", "03", "0206", "01");
                    }
                } else {
                    if (firstItem == 10 && secondItem == 23) {
                        // The two tokens are joined before parsing, so "04" and "D2" give 0x04D2 =
                        // 1234, whose thousands digit (1234 / 1000) % 10 = 1 switches the door
                        // buttons to hold-to-repeat.
                        number = Integer.parseInt(dataArr[5] + dataArr[6], 16);
                        controlDoorType = (number / 1000) % 10;
                    }
                    if (firstItem == 0 && secondItem == 3) {
                        number = Integer.parseInt(dataArr[5] + dataArr[6], 16);
                        // A reported value above 4 throws inside selectControl and ends here in
                        // the outer catch, leaving the tabs unchanged.
                        selectControl(number);
                    }
                    if (firstItem == 8 && secondItem == 3) {
                        number = Integer.parseInt(dataArr[5] + dataArr[6], 16);
                        Log.d(TAG, "readDataFromBlutooth:number " + number);
                        Log.d(TAG, "readDataFromBlutooth:getTimes " + getTimes);
                        // First 0803 reply after getInitInfo: it fills the box and returns before
                        // the check and the runnable repost below.
                        if (getTimes) {
                            set_times_text.setText(String.valueOf(number));
                            getTimes = false;
                            return;
                        }
                        // Otherwise the reply is taken as the read-back after setTimes and
                        // compared with the box. Non-numeric box text makes parseInt throw, the
                        // outer catch returns, and neither a toast nor the repost happens.
                        if (number == Integer.parseInt(set_times_text.getText().toString())) {
                            Toast.makeText(getActivity(), R.string.succeeded, Toast.LENGTH_SHORT).show();
                        } else {
                            Log.d(TAG, "readBLueToothData:monitor  failed0803 ");
                            Toast.makeText(getActivity(), R.string.failed, Toast.LENGTH_SHORT).show();
                        }
                        // Removing before posting leaves a single pending copy of the runnable.
                        activity.handler.removeCallbacks(activity.runnable);
                        activity.handler.postDelayed(activity.runnable, 300);
                    }
                    // Registers 0106 and 0206 are the ones zhengding and self write 0001 to; a
                    // read-back value of 1 from either then triggers openDoor.
                    if (firstItem == 1 && secondItem == 6 && Integer.parseInt(dataArr[5] + dataArr[6], 16) == 1) {
                        openDoor();
                    }
                    if (firstItem == 2 && secondItem == 6 && Integer.parseInt(dataArr[5] + dataArr[6], 16) == 1) {
                        openDoor();
                    }
                    // firstItem == 201 (0xC9) is a block read. Token 4 is the count of 16-bit
                    // values, and secondItem selects the block.
                    if (firstItem == 201) {
                        // Value i sits in tokens 2i+5 and 2i+6, so a count of 3 reads tokens 5 to
                        // 10. Each value has its own try, so a bad or missing pair is logged and
                        // the loop moves on to the next index.
                        number = Integer.parseInt(dataArr[4], 16);
                        switch (secondItem) {
                            // Values 0, 3, 4 and 5 go to pages 0 to 3, each passed through
                            // SetRatioForParameter.inPut with the shown first argument and given
                            // its unit suffix; values 1 and 2 are read but not shown.
                            case 0:
                                for (int i = 0; i < number; i++) {
                                    try {
                                        int value = Integer.parseInt(dataArr[i * 2 + 5] + dataArr[i * 2 + 6], 16);
                                        switch (i) {
                                            case 0:
                                                infos_value.get(0).setText(SetRatioForParameter.inPut(0, value));
                                                break;
                                            case 1:
                                                break;
                                            case 2:
                                                break;
                                            case 3:
                                                infos_value.get(1).setText(SetRatioForParameter.inPut(2, value) + "Hz");
                                                break;
                                            case 4:
                                                infos_value.get(2).setText(SetRatioForParameter.inPut(2, value) + "Hz");
                                                break;
                                            case 5:
                                                infos_value.get(3).setText(SetRatioForParameter.inPut(0, value) + "V");
                                                break;
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "readDataFromBlutooth: " + e);
                                    }
                                }
                                break;
                            // Values 0 to 2 go to pages 4 to 6. Values 3 to 5 pack one input per
                            // decimal digit, where zero means off and any other digit means on.
                            case 6:
                                for (int i = 0; i < number; i++) {
                                    try {
                                        int value = Integer.parseInt(dataArr[i * 2 + 5] + dataArr[i * 2 + 6], 16);
                                        switch (i) {
                                            case 0:
                                                infos_value.get(4).setText(SetRatioForParameter.inPut(2, value) + "A");
                                                break;
                                            case 1:
                                                infos_value.get(5).setText(SetRatioForParameter.inPut(1, value) + "%");
                                                break;
                                            case 2:
                                                infos_value.get(6).setText(SetRatioForParameter.inPut(0, value) + "V");
                                                break;
                                            case 3:
                                                // Example: value 10101 turns di1, di3 and di5 on and
                                                // di2 and di4 off, since its digits from the ones
                                                // place up are 1, 0, 1, 0, 1.
                                                int di1 = (value / 1) % 10;
                                                if (di1 == 0) {
                                                    di1_led.setBackground(getResources().getDrawable(R.drawable.led_off));
                                                } else {
                                                    di1_led.setBackground(getResources().getDrawable(R.drawable.led_on));
                                                }
                                                int di2 = (value / 10) % 10;
                                                if (di2 == 0) {
                                                    di2_led.setBackground(getResources().getDrawable(R.drawable.led_off));
                                                } else {
                                                    di2_led.setBackground(getResources().getDrawable(R.drawable.led_on));
                                                }
                                                int di3 = (value / 100) % 10;
                                                if (di3 == 0) {
                                                    di3_led.setBackground(getResources().getDrawable(R.drawable.led_off));
                                                } else {
                                                    di3_led.setBackground(getResources().getDrawable(R.drawable.led_on));
                                                }
                                                int di4 = (value / 1000) % 10;
                                                if (di4 == 0) {
                                                    di4_led.setBackground(getResources().getDrawable(R.drawable.led_off));
                                                } else {
                                                    di4_led.setBackground(getResources().getDrawable(R.drawable.led_on));
                                                }
                                                int di5 = (value / 10000) % 10;
                                                if (di5 == 0) {
                                                    di5_led.setBackground(getResources().getDrawable(R.drawable.led_off));
                                                } else {
                                                    di5_led.setBackground(getResources().getDrawable(R.drawable.led_on));
                                                }
                                                break;
                                            case 4:
                                                // Ones digit drives od_led, tens digit cd_led and
                                                // hundreds digit di6_led.
                                                int od = (value / 1) % 10;
                                                if (od == 0) {
                                                    od_led.setBackground(getResources().getDrawable(R.drawable.led_off));
                                                } else {
                                                    od_led.setBackground(getResources().getDrawable(R.drawable.led_on));
                                                }
                                                int cd = (value / 10) % 10;
                                                if (cd == 0) {
                                                    cd_led.setBackground(getResources().getDrawable(R.drawable.led_off));
                                                } else {
                                                    cd_led.setBackground(getResources().getDrawable(R.drawable.led_on));
                                                }
                                                int di6 = (value / 100) % 10;
                                                if (di6 == 0) {
                                                    di6_led.setBackground(getResources().getDrawable(R.drawable.led_off));
                                                } else {
                                                    di6_led.setBackground(getResources().getDrawable(R.drawable.led_on));
                                                }
                                                break;
                                            case 5:
                                                // Ones digit drives doa_led, tens digit dca_led and
                                                // hundreds digit pa_led.
                                                int doa = (value / 1) % 10;
                                                if (doa == 0) {
                                                    doa_led.setBackground(getResources().getDrawable(R.drawable.led_off));
                                                } else {
                                                    doa_led.setBackground(getResources().getDrawable(R.drawable.led_on));
                                                }
                                                int dca = (value / 10) % 10;
                                                if (dca == 0) {
                                                    dca_led.setBackground(getResources().getDrawable(R.drawable.led_off));
                                                } else {
                                                    dca_led.setBackground(getResources().getDrawable(R.drawable.led_on));
                                                }
                                                int pa = (value / 100) % 10;
                                                if (pa == 0) {
                                                    pa_led.setBackground(getResources().getDrawable(R.drawable.led_off));
                                                } else {
                                                    pa_led.setBackground(getResources().getDrawable(R.drawable.led_on));
                                                }
                                                break;
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "readDataFromBlutooth: " + e);
                                    }
                                }
                                break;
                            // Value 0 goes to now_times and value 1 to the fault box; values 2 and
                            // 3 are not shown; value 4 is a status word packing run state, mode
                            // and door state.
                            case 0x24:
                                for (int i = 0; i < number; i++) {
                                    try {
                                        int value = Integer.parseInt(dataArr[i * 2 + 5] + dataArr[i * 2 + 6], 16);
                                        switch (i) {
                                            case 0:
                                                now_times.setText(String.valueOf(value));
                                                break;
                                            case 1:
                                                // Only the hundreds and higher digits count: 45
                                                // shows the normal text on a green border, 305 shows
                                                // "E3" on a red one.
                                                if ((value / 100) == 0) {
                                                    fault_code.setText(R.string.normal);
                                                    fault_code.setBackground(getResources().getDrawable(R.drawable.border_green));
                                                } else {
                                                    fault_code.setText("E" + (value / 100));
                                                    fault_code.setBackground(getResources().getDrawable(R.drawable.border_red));
                                                }
                                                break;
                                            case 4:
                                                // Status word digits: ones is stopped or running,
                                                // thousands the mode, ten-thousands the door state.
                                                // Example: 21001 means running, mode 1 and door
                                                // state 2, the opened text and picture.
                                                if ((value / 1) % 10 == 0) {
                                                    run_statu_img.setBackground(getResources().getDrawable(R.drawable.led_off));
                                                    run_statu_text.setText(R.string.stop);
                                                    //停止状态
                                                    isRunning = false;
                                                    // The learn and zhengding panels come back only in
                                                    // mode 0, while running hides them in every mode.
                                                    if (nowType == 0) {
                                                        control_learn.setVisibility(View.VISIBLE);
                                                        control_zhengding.setVisibility(View.VISIBLE);
                                                    }
                                                } else {
                                                    run_statu_img.setBackground(getResources().getDrawable(R.drawable.led_on));
                                                    run_statu_text.setText(R.string.running);
                                                    //运行状态
                                                    isRunning = true;
                                                    control_learn.setVisibility(View.GONE);
                                                    control_zhengding.setVisibility(View.GONE);
                                                }

                                                // When the device reports a mode other than nowType,
                                                // that reported digit is written back to the mode
                                                // register and activity.runnable is stopped. nowType
                                                // itself changes only when a later 0003 reply
                                                // reaches selectControl, which also reposts the
                                                // runnable while connected.
                                                if (((value / 1000) % 10) != nowType) {
                                                    writeBlueData("02", "10", String.valueOf((value / 1000) % 10));
                                                    activity.handler.removeCallbacks(activity.runnable);
                                                }


                                                // A digit above 4 throws here, so the picture code
                                                // below is skipped for this reply.
                                                door_statu.setText(status[(value / 10000) % 10]);
                                                // A fresh Handler used only to clear gifrunning
                                                // after 2 s; it is separate from the fragment's
                                                // handler field.
                                                Handler handler = new Handler();


                                                // Opening (1) and closing (3) use the GIF view;
                                                // every other state uses the still picture, and only
                                                // one of the two views is visible at a time.
                                                if (!gifrunning) {
                                                    gifrunning = true;
                                                    if (((value / 10000) % 10) == 1 || ((value / 10000) % 10) == 3) {
                                                        door_gif.setVisibility(View.VISIBLE);
                                                        door_img.setVisibility(View.GONE);
                                                        door_gif.setImageResource(status_img[(value / 10000) % 10]);
                                                    } else {
                                                        door_gif.setVisibility(View.GONE);
                                                        door_img.setVisibility(View.VISIBLE);
                                                        door_img.setImageResource(status_img[(value / 10000) % 10]);
                                                    }
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            gifrunning = false;
                                                        }
                                                    }, 2000);
                                                }


                                                break;
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "readDataFromBlutooth: " + e);
                                    }
                                }
                                break;
                            default:
                                break;
                        }

                    }
                }

            }
        } catch (Exception e) {
            // Logs the raw reply together with the exception so the failing message can be seen.
            Log.e(TAG, "readDataFromBlutooth: " + data + " " + e);
            return;
        }
    }

    @Override
    public void writeDataToBlutooth(String mc) {

    }

    /**
     * Applies a mode reported by the device, or chosen locally while offline. If a requested mode
     * is pending and the report differs, it shows failure, drops the request and shows the
     * reported mode, and polling restarts as after a success.
     */
    private void selectControl(int control) {

        // A pending request that the report does not match fails here; clearing controlType also
        // stops the success toast further down.
        if (control != controlType && controlType != -1) {
            Log.d(TAG, "readBLueToothData:monitor  failed0003 ");
            Toast.makeText(getActivity(), R.string.failed, Toast.LENGTH_SHORT).show();
            controlType = -1;
        }
        // Every tab is reset to the grey style before the chosen one is highlighted, so exactly
        // one tab looks selected afterwards.
        for (int i = 0; i < textViews.size(); i++) {
            textViews.get(i).setBackground(getResources().getDrawable(R.drawable.monitor_textbtn));
            textViews.get(i).setTextColor(getResources().getColor(R.color.gray));
        }
        textViews.get(control).setBackground(getResources().getDrawable(R.drawable.monitor_textbtn_select));
        textViews.get(control).setTextColor(getResources().getColor(R.color.white));
        nowType = control;
        // Mode 0 shows the full control panel; modes 1 and 4 show it without the bottom row, learn
        // or zhengding; mode 2 shows only the display panel; mode 3 changes just the highlight and
        // nowType.
        switch (control) {
            case 0:
                control_interface_bottom.setVisibility(View.VISIBLE);
                control_interface.setVisibility(View.VISIBLE);
                show_interface.setVisibility(View.GONE);
                control_learn.setVisibility(View.VISIBLE);
                control_zhengding.setVisibility(View.VISIBLE);
                break;
            case 1:
            case 4:
                control_interface_bottom.setVisibility(View.GONE);
                control_interface.setVisibility(View.VISIBLE);
                show_interface.setVisibility(View.GONE);
                control_learn.setVisibility(View.GONE);
                control_zhengding.setVisibility(View.GONE);
                break;
            case 2:
                control_interface.setVisibility(View.GONE);
                show_interface.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // controlType is still set here only when a pending request matched the report.
        if (controlType != -1) {
            Toast.makeText(getActivity(), R.string.succeeded, Toast.LENGTH_SHORT).show();
        }
        controlType = -1;
        // The runnable is reposted only while a device address is known; offline tab taps change
        // the screen without touching it.
        if (activity.mBluetoothLeService.connectDeviceAdress != null) {
            activity.handler.removeCallbacks(activity.runnable);
            activity.handler.postDelayed(activity.runnable, 300);
        }
    }


    @Override
    public void onClick(View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        switch (v.getId()) {
            /**
             * 顶部控制电梯类型按钮
             */
            //控制
            case R.id.control:
                // Tabs are refused while running. With no device address the mode is applied
                // locally at once; when connected it goes through the confirmation in selectMenue
                // and is applied when the device reports it.
                if (isRunning) {
                    Toast.makeText(getActivity(), R.string.running_mode, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (activity.mBluetoothLeService.connectDeviceAdress == null) {
                    selectControl(0);
                    return;
                }
                selectMenue(0);
                break;
            //端子
            case R.id.duanzi:
                if (isRunning) {
                    Toast.makeText(getActivity(), R.string.running_mode, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (activity.mBluetoothLeService.connectDeviceAdress == null) {
                    selectControl(1);
                    return;
                }
                selectMenue(1);
                break;
            //显示
            case R.id.show:
                if (isRunning) {
                    Toast.makeText(getActivity(), R.string.running_mode, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (activity.mBluetoothLeService.connectDeviceAdress == null) {
                    selectControl(2);
                    return;
                }
                selectMenue(2);
                break;
            //CAN总线
            case R.id.can:
                if (isRunning) {
                    Toast.makeText(getActivity(), R.string.running_mode, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (activity.mBluetoothLeService.connectDeviceAdress == null) {
                    selectControl(4);
                    return;
                }
                selectMenue(4);
                break;
            //可以跳转故障屏幕
            case R.id.fault_code:
                // Sends a broadcast with action ToFault; the receiver in this fragment does not
                // listen for that action.
                Intent intent = new Intent("ToFault");
                getActivity().sendBroadcast(intent);
                break;
            // activity.runnable stays stopped while the dialog is open. Confirming runs self,
            // which reposts it after its write; cancel reposts it after 300 ms.
            case R.id.learn_btn:
                vibrator.vibrate(100);
                activity.handler.removeCallbacks(activity.runnable);
                alertDialog.setMessage(R.string.warn1);
                alertDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        self();
                    }
                });
                alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.handler.postDelayed(activity.runnable, 300);
                    }
                });
                alertDialog.create();
                alertDialog.show();
                break;
            // reset_btn, stop_btn, reset_btn2 and stop_btn2 all send reSet, debounced by the
            // shared clickTime.
            case R.id.reset_btn:
                if (System.currentTimeMillis() - clickTime > clickInterval) {
                    clickTime = System.currentTimeMillis();
                    vibrator.vibrate(100);
                    reSet();
                }
                break;
            case R.id.stop_btn:
                if (System.currentTimeMillis() - clickTime > clickInterval) {
                    clickTime = System.currentTimeMillis();
                    vibrator.vibrate(100);
                    reSet();
                }

                break;
            // Same dialog pattern as learn_btn, with confirm running zhengding.
            case R.id.zhengding_btn:
                vibrator.vibrate(100);
                activity.handler.removeCallbacks(activity.runnable);
                alertDialog.setMessage(R.string.warn2);
                alertDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        zhengding();
                    }
                });
                alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.handler.postDelayed(activity.runnable, 300);
                    }
                });
                alertDialog.create();
                alertDialog.show();
                break;

            case R.id.reset_btn2:
                if (System.currentTimeMillis() - clickTime > clickInterval) {
                    clickTime = System.currentTimeMillis();
                    vibrator.vibrate(100);
                    reSet();
                }

                break;
            // Sends one openDoor, debounced by the shared clickTime like the other buttons.
            case R.id.begin_btn:
                if (System.currentTimeMillis() - clickTime > clickInterval) {
                    vibrator.vibrate(100);
                    clickTime = System.currentTimeMillis();
                    openDoor();
                }

                break;
            case R.id.stop_btn2:
                if (System.currentTimeMillis() - clickTime > clickInterval) {
                    clickTime = System.currentTimeMillis();
                    vibrator.vibrate(100);
                    reSet();
                }

                break;
            // The message shows the box text as it is now; setTimes reads the box again when the
            // dialog is confirmed.
            case R.id.set_times_btn:
                vibrator.vibrate(100);
                activity.handler.removeCallbacks(activity.runnable);
                alertDialog.setMessage(getResources().getString(R.string.change_times) + set_times_text.getText());
                alertDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setTimes();
                    }
                });
                alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.handler.postDelayed(activity.runnable, 300);
                    }
                });
                alertDialog.create();
                alertDialog.show();
                break;
            // Confirming runs resetTimes, which writes a converted "0".
            case R.id.reset_times_btn:
                vibrator.vibrate(100);
                activity.handler.removeCallbacks(activity.runnable);
                alertDialog.setMessage(R.string.warn3);
                alertDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetTimes();
                    }
                });
                alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.handler.postDelayed(activity.runnable, 300);
                    }
                });
                alertDialog.create();
                alertDialog.show();
                break;
            // Wraps around: from page 0 it goes to the last of the seven pages.
            case R.id.infos_left:
                nowPager--;

                if (nowPager < 0) {
                    nowPager = viewList.size() - 1;
                }
                monitor_infos.setCurrentItem(nowPager);
                break;
            // From the last page it wraps to page 0.
            case R.id.infos_right:
                nowPager++;
                if (nowPager > viewList.size() - 1) {
                    nowPager = 0;
                }
                monitor_infos.setCurrentItem(nowPager);
                break;
            default:
                break;
        }
    }

    /**
     * activity.runnable stays stopped while the mode dialog is open. Confirm writes the mode and
     * stores it in controlType so selectControl can judge the device's next mode report; cancel
     * reposts the runnable after 300 ms.
     */
    private void selectMenue(int menu) {
        activity.handler.removeCallbacks(activity.runnable);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(R.string.warn4);
        alertDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String diviceAddress = activity.mBluetoothLeService.connectDeviceAdress;
                writeBlueData("02", "10", String.valueOf(menu));
                controlType = menu;
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.handler.postDelayed(activity.runnable, 300);
            }
        });
        alertDialog.create();
        alertDialog.show();
    }

    /**
     * Stops activity.runnable, writes 0001 to the register built from 11 and 2 after 300 ms, and
     * reposts the runnable 300 ms after that write. With no service nothing is sent and the
     * runnable is left as it was.
     */
    private void openDoor() {
        if (activity.mBluetoothLeService != null) {
            activity.handler.removeCallbacks(activity.runnable);
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.mBluetoothLeService.writeBLueToothData("02", "10", DecimalToHex.decimalToHexString(11) + DecimalToHex.decimalToHexString(2), "01", "0001");
                    activity.handler.postDelayed(activity.runnable, 300);
                }
            }, 300);
        }

    }

    /**
     * The box text is converted when the dialog is confirmed. The write goes out clickInterval ms
     * later.
     */
    private void setTimes() {
        String dataInput;
        if (activity.mBluetoothLeService != null) {
            activity.handler.removeCallbacks(activity.runnable);
            Handler handler = new Handler();
            dataInput = set_times_text.getText().toString();
            // The value is converted here, at confirm time, so edits to the box during the delay
            // do not change what is written. The register built from 8 and 3 is the one whose 0803
            // read-back readDataFromBlutooth compares with the box.
            String value = HanleAlterFunctionParameter.hanleAlterFunctionParameter(dataInput, 0);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.mBluetoothLeService.writeBLueToothData("02", "10", DecimalToHex.decimalToHexString(8) + DecimalToHex.decimalToHexString(3), "01", value);
                    activity.handler.postDelayed(activity.runnable, 300);
                }
            }, clickInterval);
        }

    }

    /**
     * Writes a converted "0" to the register built from 8 and 2, with the same stop, delay and
     * repost as setTimes; readDataFromBlutooth has no branch for that register, so no result toast
     * follows.
     */
    private void resetTimes() {
        String dataInput;
        if (activity.mBluetoothLeService != null) {
            activity.handler.removeCallbacks(activity.runnable);
            Handler handler = new Handler();
            dataInput = "0";
            String value = HanleAlterFunctionParameter.hanleAlterFunctionParameter(dataInput, 0);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.mBluetoothLeService.writeBLueToothData("02", "10", DecimalToHex.decimalToHexString(8) + DecimalToHex.decimalToHexString(2), "01", value);
                    activity.handler.postDelayed(activity.runnable, 300);
                }
            }, clickInterval);
        }

    }

    /**
     * Same sequence as openDoor with value 0x000a (10), but waits clickInterval ms instead of 300
     * ms.
     */
    private void closeDoor() {
        if (activity.mBluetoothLeService != null) {
            activity.handler.removeCallbacks(activity.runnable);
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.mBluetoothLeService.writeBLueToothData("02", "10", DecimalToHex.decimalToHexString(11) + DecimalToHex.decimalToHexString(2), "01", "000a");
                    activity.handler.postDelayed(activity.runnable, 300);
                }
            }, clickInterval);
        }
    }

    /**
     * Writes 0064 to the register openDoor uses, after clickInterval ms, with the same stop of
     * activity.runnable before and repost 300 ms after the write.
     */
    private void reSet() {
        if (activity.mBluetoothLeService != null) {
            activity.handler.removeCallbacks(activity.runnable);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.mBluetoothLeService.writeBLueToothData("02", "10", DecimalToHex.decimalToHexString(11) + DecimalToHex.decimalToHexString(2), "01", "0064");
                    activity.handler.postDelayed(activity.runnable, 300);
                }
            }, clickInterval);
        }
    }

    /**
     * Writes 0001 to the register built from 2 and 6 after 300 ms; if the reply then leads to a
     * 0206 read-back of 1, readDataFromBlutooth calls openDoor.
     */
    private void self() {
        if (activity.mBluetoothLeService != null) {
            activity.handler.removeCallbacks(activity.runnable);
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.mBluetoothLeService.writeBLueToothData("02", "10", DecimalToHex.decimalToHexString(2) + DecimalToHex.decimalToHexString(6), "01", "0001");
                    activity.handler.postDelayed(activity.runnable, 300);
                }
            }, 300);
        }
    }

    /**
     * Same sequence as self, but for the register built from 1 and 6, which is read back as 0106.
     */
    private void zhengding() {
        if (activity.mBluetoothLeService != null) {
            activity.handler.removeCallbacks(activity.runnable);

            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.mBluetoothLeService.writeBLueToothData("02", "10", DecimalToHex.decimalToHexString(1) + DecimalToHex.decimalToHexString(6), "01", "0001");
                    activity.handler.postDelayed(activity.runnable, 300);
                }
            }, 300);
        }
    }

    /**
     * Always writes to the register built from 0 and 3 (the mode register), whatever is passed in
     * the first two arguments. The mode argument is the value to write.
     */
    private void writeBlueData(String address, String funcParam, String mode) {
        // The conversion runs even when the service is null, in which case the write is skipped.
        // This method never touches activity.runnable; callers stop or repost it themselves.
        String value = HanleAlterFunctionParameter.hanleAlterFunctionParameter(mode, 0);

        if (activity.mBluetoothLeService != null) {
            activity.mBluetoothLeService.writeBLueToothData(address, funcParam, DecimalToHex.decimalToHexString(0) + DecimalToHex.decimalToHexString(3), "01", value);
        }
    }

    /**
     * Reads 0a17 at once, 0803 after 300 ms and 0003 after 600 ms, on the fragment's handler.
     * getTimes is set first so the 0803 reply fills the times box, and the 0003 reply goes through
     * selectControl, which reposts activity.runnable when connected.
     */
    private void getInitInfo() {
        getTimes = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.mBluetoothLeService.readBLueToothData("02", "03", "0003", "01");
            }
        }, 300 * 2);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.mBluetoothLeService.readBLueToothData("02", "03", "0803", "01");
            }
        }, 300);

        // This immediate read lets the 0a17 reply set controlDoorType before the later replies
        // arrive.
        activity.mBluetoothLeService.readBLueToothData("02", "03", "0a17", "01");
    }


    /**
     * Points the shared ReadBluetoothDataCallBack instance at this fragment; readDataFromBlutooth
     * receives replies only after this runs.
     */
    private void setCallback() {
        ReadBluetoothDataCallBack callBack = ReadBluetoothDataCallBack.getInstance();
        callBack.setOnCallBack(this);
    }

    /**
     * Handles the two actions registered in onCreateView; any other action does nothing.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.i(TAG, "onReceive:onReceive:actionaction " + action);
            if (action.equals("MonitorFragment_show")) {
                // With isConnect stored as true, level is reset to 0 with a synchronous commit,
                // then the callback and the initial reads are redone; otherwise only a disconnect
                // toast is shown.
                if (share.getBoolean("isConnect", false)) {
                    share.edit().putInt("level", 0).commit();
                    setCallback();
                    getInitInfo();
                } else {
                    Toast.makeText(getActivity(), R.string.bluetooth_disconnect_toast, Toast.LENGTH_SHORT).show();
                }
            } else if (action.equals("reConnectBlue")) {
                // The runnable is stopped before disconnecting, then the scan screen is opened
                // with From set to Monitor.
                activity.handler.removeCallbacks(activity.runnable);
                activity.mBluetoothLeService.disconnect();
                Intent intent1 = new Intent(getContext(), DeviceScanActivity.class);
                intent1.putExtra("From", "Monitor");
                startActivity(intent1);
            }
        }
    };

    /**
     * The action strings must match the ones compared in onReceive, or the receiver will get
     * broadcasts it ignores or miss ones it handles.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MonitorFragment_show");
        intentFilter.addAction("reConnectBlue");
        return intentFilter;
    }
}
