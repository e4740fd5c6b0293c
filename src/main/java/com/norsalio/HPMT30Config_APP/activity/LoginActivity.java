/*
 * Runs the account login screen. On creation it may reset stored parameters when the stored build
 * stamp or language differs, asks for location, storage and Bluetooth permissions, and refills
 * saved credentials. A three-image carousel advances every 3 s through a chain: the runnable
 * changes the page, and the page listener schedules the runnable again. Submit is accepted at most
 * once per 5 s and posts the credentials, device id, language and app version to the login
 * servlet. On code "1" it stores the credentials, fills the shared MCU code list and opens the
 * scan or main screen, depending on whether a device is already connected.
 */
package com.norsalio.HPMT30Config_APP.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.adapter.RotationAdapter;
import com.norsalio.HPMT30Config_APP.base.BaseActivity;
import com.norsalio.HPMT30Config_APP.config.MacrosConfig;
import com.norsalio.HPMT30Config_APP.dbhelp.DBHelper;
import com.norsalio.HPMT30Config_APP.utils.http.HttpGetData;
import com.norsalio.HPMT30Config_APP.utils.tools.InitBluetoothData;
import com.norsalio.HPMT30Config_APP.utils.tools.JsonUtils;
import com.norsalio.HPMT30Config_APP.utils.tools.getDeviceUUID;
import com.norsalio.HPMT30Config_APP.utils.tools.initFaultData;
import com.loopj.android.http.RequestParams;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Null on hardware without Bluetooth, in which case onCreate shows an error and closes the
     * screen.
     */
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * All six are requested together by initPermission on every creation. The results are only
     * logged, so the screen carries on whatever the user answers.
     */
    String[] permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    private EditText login_account,login_password;
    private Button login_submit,login_deleteBtn;
    private TextView login_forget_psw,login_save_psw_text,version;
    private ImageView login_save_psw_img,icon_1,icon_2,icon_3;
    /**
     * Mirrors the save-password toggle: loaded from preferences in onCreate, flipped in onClick
     * and written back only after a successful login.
     */
    private boolean isSavePsw;
    /**
     * Preferences file "hpmt", which LoginBleActivity also reads and writes.
     */
    private SharedPreferences share;
    /**
     * Time of the last accepted submit press in ms; the starting zero lets the first press
     * through.
     */
    private long clickTime=0;
    /**
     * Static, so the block below fills it once per process. Its three entries line up with the
     * three indicator icons, which onPageSelected indexes by page position, so both lists must
     * stay the same length.
     */
    private static List<Integer> images = new ArrayList<>();
     static {
        images.add(R.drawable.login_img1);
        images.add(R.drawable.login_img2);
        images.add(R.drawable.login_img3);
    }
    private RotationAdapter adapter;
    private ViewPager viewPager;
    /**
     * Current carousel index, written by onPageSelected and advanced by the runnable.
     */
    private int page = 0;
    private String TAG="LoginActivity_infos";
    /**
     * Created on the thread that builds the activity, so the carousel runnable runs on that thread
     * too.
     */
    Handler handler = new Handler();
    // 自动轮播到下一张图片
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            // Wraps after the last image: with three images, page 2 becomes 3, which is reset to
            // 0. The runnable does not post itself again; setCurrentItem fires onPageSelected,
            // which schedules the next run.
            page++;
            if(page >= images.size()){
                page = 0;
            }
            viewPager.setCurrentItem(page, true);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        InitView();
        level =2;
        share = getSharedPreferences("hpmt", Context.MODE_PRIVATE);
        // Compared below with the language stored by the last Init.
        String language=getLanguage(this);
        String lang= share.getString("Language","");
        String time=share.getString("BUILD_TIME","");
        // Init runs when the stored build stamp differs from the constant here, when no language
        // is stored yet, or when the stored language differs from the current one; for example,
        // stored "en" with current "de" triggers it. The stamp is written first, so a later launch
        // with the same stamp and language skips the reset.
        if(time.equals("")||!time.equals("2024-07-04 15:55:38")){
            share.edit().putString("BUILD_TIME","2024-07-04 15:55:38").commit();
            Init(language);
        }
        else if(lang.equals("")) {
            Init(language);
        }else {
            if(!lang.equals(language)){
                Init(language);
            }
        }
        // Requested before the Bluetooth check, so the dialog also appears on devices where the
        // screen then finishes.
        initPermission();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            version.setText("v" + getAppVersion(this));
            // The password field is filled only when the toggle was saved as on; otherwise login
            // removes the stored password.
            isSavePsw = share.getBoolean("isSavePsw", false);
            if(isSavePsw){
                login_save_psw_img.setImageResource(R.drawable.save_psw);
                login_account.setText(share.getString("username",""));
                login_password.setText(share.getString("password",""));
            }
            else {
                login_save_psw_img.setImageResource(R.drawable.no_save_psw);
            }
            // The setText above already fired the account watcher and made the button visible. It
            // is hidden again here until the field is edited or gains focus while holding text.
            login_deleteBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the carousel, which otherwise keeps posting itself every 3 s.
        handler.removeCallbacks(runnable);
    }

    private void initPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(permissions)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            Log.d(TAG, "accept:允许 ");
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            Log.d(TAG, "accept:拒绝 ");
                        } else {
                            Log.d(TAG, "accept: 不在询问");
                        }
                    }
                });
    }

    /**
     * Returns the installed versionName, or "" when it is null, empty or the package lookup
     * throws. It is used both for the label and as the "version" request parameter.
     */
    private String getAppVersion(Context context) {
        String verName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            verName = packageInfo.versionName;
            if (TextUtils.isEmpty(verName)) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verName;
    }


    /**
     * Clears all stored parameters through DBHelper and records lang as the current language. It
     * then obtains the InitBluetoothData and initFaultData instances with this context. Storing
     * the language here is what makes onCreate skip the reset on the next launch.
     */
    private void Init(String lang) {
        DBHelper.getInstance(LoginActivity.this).clearAllParams();
        share.edit().putString("Language",lang).commit();
        InitBluetoothData.getInstance(this);
        initFaultData.getInstance(this);
    }

    /**
     * Binds the views and listeners and starts the carousel. It must run after setContentView,
     * since every view is looked up here.
     */
    private void InitView() {
        login_account=findViewById(R.id.login_account);
        login_password=findViewById(R.id.login_password);
        login_deleteBtn=findViewById(R.id.login_deleteBtn);
        login_deleteBtn.setOnClickListener(this);
        // The same space filter instance serves both fields.
        login_account.setFilters(new InputFilter[]{filter});
        login_password.setFilters(new InputFilter[]{filter});
        login_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear button whenever the account has text, even without focus; the
                // focus listener below hides it again once focus leaves.
                if(s.length()>0) {
                    login_deleteBtn.setVisibility(View.VISIBLE);
                }else {
                    login_deleteBtn.setVisibility(View.GONE);
                }
            }
        });
        login_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus&&login_account.getText().length()>0){
                    login_deleteBtn.setVisibility(View.VISIBLE);
                }else {
                    login_deleteBtn.setVisibility(View.GONE);
                }
            }
        });
        login_save_psw_text=findViewById(R.id.login_save_psw_text);
        login_save_psw_text.setOnClickListener(this);
        login_save_psw_img=findViewById(R.id.login_save_psw_img);
        login_save_psw_img.setOnClickListener(this);
        login_submit=findViewById(R.id.login_submit);
        login_submit.setOnClickListener(this);
        login_forget_psw=findViewById(R.id.login_forget_psw);
        login_forget_psw.setOnClickListener(this);
        icon_1=findViewById(R.id.icon_1);
        icon_2=findViewById(R.id.icon_2);
        icon_3=findViewById(R.id.icon_3);
        // Indicator dots, in the same order as the images; onPageSelected highlights the one at
        // the selected position.
        List<ImageView> iconList=new ArrayList<>();
        iconList.add(icon_1);
        iconList.add(icon_2);
        iconList.add(icon_3);
        version=findViewById(R.id.version);

        viewPager = findViewById(R.id.viewPager);
        // 通过setAdapter()将adapter传入
        adapter = new RotationAdapter();
        adapter.setData(images);
        viewPager.setAdapter(adapter);
        // 在ViewPager中添加“页面改变监听器”
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // 该方法回调时机为：页面滑动过程中调用
            // appearPercent:当前位置偏移量百分比
            @Override
            public void onPageScrolled(int position, float appearPercent, int appearPixel) {}

            // 该方法回调时机为：新页面被选中时调用，更新指示点并重新开始轮播计时
            @Override
            public void onPageSelected(int position) {
                viewPager.getCurrentItem();
                // Keeps page in step with manual swipes, so the next automatic step continues from
                // the page the user chose.
                page = position;
                // Resets every dot first, then highlights the selected one.
                for (int i=0;i < iconList.size();i++){
                    iconList.get(i).setImageResource(R.drawable.icon);
                }
                iconList.get(position).setImageResource(R.drawable.icon_select);
                // Removing before posting leaves a single pending run: each selection, manual or
                // automatic, restarts the 3 s wait instead of stacking timers.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 3000);
            }
            // 该方法回调时机为：页面状态改变时调用。其中pageState的值：
            // 0：表示滑动完毕（即手指未接触屏幕且滑动停止）
            // 1：表示开始滑动（手指拖动页面）
            // 2：表示手指离开后页面正在自动滑向最终位置
            @Override
            public void onPageScrollStateChanged(int stage) {

            }
        });
        // Starts the chain; after this, runs are scheduled only from onPageSelected.
        handler.postDelayed(runnable, 3000);
    }

    /**
     * Checks both fields, then posts the form to MacrosConfig.BaseUrl plus the login servlet path,
     * showing the logging-in text while HttpGetData runs. An empty account is reported before an
     * empty password, and either one returns without a request.
     */
    private void Login() {
        if(login_account.getText().length()==0){
            Toast.makeText(this,R.string.login_name_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        if(login_password.getText().length()==0){
            Toast.makeText(this,R.string.psw_hint, Toast.LENGTH_SHORT).show();
            return;
        }

        RequestParams params = new RequestParams();
        params.put("keyPhone",login_account.getText().toString());
        params.put("keyPassword",login_password.getText().toString());
        // keyUUID is the id from getDeviceUUID, and versionType is a fixed "10".
        params.put("keyUUID", getDeviceUUID.getUDID(this));
        params.put("versionType","10");
        // Kept for saving after a successful login, as the fields may be cleared below.
        final String account=login_account.getText().toString(), password=login_password.getText().toString();
        // When MacrosConfig.debug is 0, the fields are emptied as soon as the request is built, so
        // a failed attempt must be typed again.
        if(MacrosConfig.debug==0){
            login_account.setText("");
            login_password.setText("");
        }
        // Sends the language stored by Init, not a fresh getLanguage value.
        params.put("language",share.getString("Language",""));
        params.put("version",getAppVersion(this));

        HttpGetData.post(this, MacrosConfig.BaseUrl + "/MontServer/LoginServlet", params, getResources().getString(R.string.logining), new HttpGetData.getDataCallBack() {
            @Override
            public void succcess(String res) {
                try {
                    // Cancels the pending carousel step for any reply; a later swipe restarts it
                    // through onPageSelected.
                    handler.removeCallbacks(runnable);
                    JSONObject object=new JSONObject(res);
                    Log.d(TAG, "succcess: "+res);
                    String code= JsonUtils.getJSONString(object,"code");
                    String msg=JsonUtils.getJSONString(object,"msg");
                    // Only code "1" counts as success; any other code shows the server's msg. A
                    // JSON error, such as a missing mcuCode array, is printed and the screen stays
                    // open.
                    if(code.equals("1")){
                        // The username is saved on every success. The password is saved only when
                        // the toggle is on, and any old one is removed otherwise.
                        share.edit().putString("username",account).commit();
                        if(isSavePsw){
                            share.edit().putString("password",password).commit();
                        }else {
                            share.edit().remove("password").commit();
                        }
                        share.edit().putBoolean("isSavePsw",isSavePsw).commit();

                        // Replaces rather than appends, so the shared list on application holds
                        // just the codes from this reply; for example, a reply of ["A","B"] leaves
                        // two entries.
                        application.mcuCodeArr.clear();
                        JSONObject content=JsonUtils.getJSONObject(object,"content");
                        JSONArray mcuArr=content.getJSONArray("mcuCode");
                        for(int i=0;i<mcuArr.length();i++){
                            application.mcuCodeArr.add(mcuArr.getString(i));
                        }
                        // With no device connected, the user goes to scanning first; otherwise
                        // straight to the main screen. Both screens receive From="login", and this
                        // screen finishes either way.
                        if(!application.isConnect){
                            Intent ToDevi=new Intent(LoginActivity.this,DeviceScanActivity.class);
                            ToDevi.putExtra("From","login");
                            startActivity(ToDevi);
                        }else {
                            Intent ToMain=new Intent(LoginActivity.this,MainActivity.class);
                            ToMain.putExtra("From","login");
                            startActivity(ToMain);
                        }
                        finish();
                    }else {
                        Toast.makeText(LoginActivity.this,msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void fail(String error) {

            }
        });
    }

    // 过滤输入的空格
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Drops an insertion that is exactly one space, as when the space key is tapped.
            // Longer inserted text passes unchanged, spaces included, because returning null keeps
            // the source as typed.
            if (source.equals(" ")) return "";
            return null;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_save_psw_img:
            case R.id.login_save_psw_text:
                // Changes only the flag and icon; preferences are updated at the next successful
                // login.
                isSavePsw =!isSavePsw;
                if(isSavePsw){
                    login_save_psw_img.setImageResource(R.drawable.save_psw);
                }
                else {
                    login_save_psw_img.setImageResource(R.drawable.no_save_psw);
                }
                break;
            case R.id.login_submit:
                // Accepts a press only 5000 ms after the last accepted one. clickTime is set
                // before Login runs, so a press rejected for an empty field still blocks the
                // button for 5 s.
                if(System.currentTimeMillis()-clickTime>5000){
                    clickTime=System.currentTimeMillis();
                    Login();
                }
                break;
            case R.id.login_forget_psw:
                Intent forgot = new Intent(this, ForgotPassdwordAcitity.class);
                startActivity(forgot);
                break;
            case R.id.login_deleteBtn:
                // Clears the password as well as the account.
                login_account.setText("");
                login_password.setText("");
                break;
        }
    }
}
