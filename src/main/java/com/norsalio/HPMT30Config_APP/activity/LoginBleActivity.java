/*
 * Checks a device password over Bluetooth LE once a device is connected. submit writes the
 * password, asks the device for its permission level 300 ms later, and decides at 1000 ms. By then
 * the receiver must have passed the reply through readDataFromBlutooth, which sets mLimit. A level
 * of 0 means a wrong password; any other level moves on according to the "From" extra. The
 * receiver also tracks link state and copies it into application.isConnect and the connection icon
 * on every broadcast.
 */
package com.norsalio.HPMT30Config_APP.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.base.BaseActivity;
import com.norsalio.HPMT30Config_APP.config.MacrosConfig;
import com.norsalio.HPMT30Config_APP.utils.tools.DecimalToHex;
import com.norsalio.HPMT30Config_APP.utils.tools.HanleAlterFunctionParameter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginBleActivity extends BaseActivity implements View.OnClickListener {

    private TextView title_text;
    private EditText  bluetooth_psw;
    private Button loginBle_submit;
    private ImageView bluetooth_contect;
    private String From;
    private SharedPreferences share;

    private int select_limit_id=0;
    private boolean connected=false;
    /**
     * Permission level read back from the device: 0 until a matching reply arrives, and reset to 0
     * by each submit.
     */
    private int mLimit=0;
    /**
     * A reply sets this to at most 655, since the value is 16 bits and divided by 100, so the
     * starting value is never produced by a reply.
     */
    private int mcuCode=99999999;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginble);
        title_text = findViewById(R.id.title_text);
        title_text.setText(R.string.password_t);
        title_text.setVisibility(View.VISIBLE);
        bluetooth_psw = findViewById(R.id.bluetooth_psw);

        // 将输入的密码限制在 0~65535 之间
        bluetooth_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clamps the field to 0..65535; for example, "70000" becomes "65535". setText
                // fires this watcher again with the clamped text, which then passes unchanged.
                // Only digits are expected, because parseInt reads the whole field.
                if(s.length()!=0){
                    int number=Integer.parseInt(s.toString());
                    if(number<0){
                        bluetooth_psw.setText("0");
                    }
                    if(number>65535){
                        bluetooth_psw.setText("65535");
                    }
                }
            }
        });
        loginBle_submit=findViewById(R.id.loginBle_submit);
        loginBle_submit.setOnClickListener(this);
        // Callers must pass extras that include "From", because submit compares it with "lixian"
        // and "login".
        From=getIntent().getExtras().getString("From");

        bluetooth_contect =findViewById(R.id.bluetooth_contect);
        bluetooth_contect.setVisibility(View.VISIBLE);
        bluetooth_contect.setOnClickListener(this);

        // Uses the same "hpmt" preferences as the login screen; readDataFromBlutooth stores the
        // level there under select_limit_id.
        share=getSharedPreferences("hpmt", Context.MODE_PRIVATE);
        int share_limit_id=share.getInt("select_limit_id",0);
        select_limit_id =share_limit_id;
        // Registered here and unregistered in onDestroy, so replies arrive for the whole life of
        // the screen.
        registerReceiver(broadcastReceiver, makeGattUpdateIntentFilter());
    }


    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Connected, services-discovered and data-available all mark the link up. Disconnected
            // marks it down and also calls disconnect on the service. A write notice leaves
            // connected as it was.
            if ("com.norsalio.mtbluetooth.ACTION_GATT_CONNECTED".equals(action)) {
                connected = true;
            } else if ("com.norsalio.mtbluetooth.ACTION_GATT_DISCONNECTED".equals(action)) {
                connected = false;
                bluetoothLeService.disconnect();
            } else if ("com.norsalio.mtbluetooth.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                connected = true;
            } else if ("com.norsalio.mtbluetooth.ACTION_DATA_AVAILABLE".equals(action)) {
                connected = true;
                // Device replies reach readDataFromBlutooth by this path, and submit's 1000 ms
                // check depends on it.
                displayData(intent.getStringExtra("com.norsalio.mtbluetooth.EXTRA_DATA"));
            }else if("com.norsalio.mtbluetooth.ACTION_DATA_WRITE".equals(action)){
                writData(intent.getStringExtra("com.norsalio.mtbluetooth.Write"));
            }
            // Runs for every action, so the shared flag and the icon follow each broadcast.
            application.isConnect = connected;
            getBluetoothConnectStatu( bluetooth_contect,  connected);
        }

    };

    private void displayData(String data) {
        if (data != null) {
            readDataFromBlutooth(data);
        }
    }
    private void writData(String information){
        if (information != null) {
            writeDataToBlutooth(information);
        }
    }
    public void writeDataToBlutooth(String informaion){

    };
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.loginBle_submit:
                // Passes only 5000 ms after the last submit. submit records clickTime itself, even
                // when it then stops because the link is down.
                if(System.currentTimeMillis()-clickTime>5000){
                    submit();
                }
                break;
            case R.id.bluetooth_contect:
                // An open link is dropped before scanning, and the scan screen receives
                // From="LoginBle".
                if(application.isConnect){
                    bluetoothLeService.disconnect();
                }
                Intent intent = new Intent(this, DeviceScanActivity.class);
                intent.putExtra("From","LoginBle");
                startActivity(intent);
                break;
        }
    }
    /**
     * Lists the five actions the receiver handles; it receives no other broadcasts.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norsalio.mtbluetooth.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.norsalio.mtbluetooth.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.norsalio.mtbluetooth.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.norsalio.mtbluetooth.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.norsalio.mtbluetooth.ACTION_DATA_WRITE");
        return intentFilter;
    }

    private long clickTime=0;
    private String TAG="LoginBleActivity_infos";
    private void submit() {
        clickTime=System.currentTimeMillis();
        // Whitespace is stripped before writing; for example, " 12 34\n" is sent as "1234".
        String BlePsw=replaceBlankAndBreakLine(bluetooth_psw.getText().toString());
        // Checks the shared application flag, not the local connected field.
        if(!application.isConnect){
            Toast.makeText(this,R.string.bluetooth_disconnect_toast,Toast.LENGTH_SHORT).show();
            return;
        }

        // The level is read anew for this attempt.
        mLimit=0;
        // The password is written at once, the level read follows at 300 ms and the decision at
        // 1000 ms, with the progress dialog shown in between.
        this.writeControlAndDebugPsw(BlePsw);

        showProgressDialog(this,getResources().getString(R.string.logining));
        // 写入密码后读取权限
        Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                readLimit();
            }
        }, 300);

        // 根据读取到的权限判断登录结果
        Handler handler3 = new Handler();
        handler3.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeProgressDialog();
                Log.d(TAG,"run: "+mLimit);
                // A level still at 0 means no matching reply arrived in time or the device
                // reported level 0. Both cases show the password error and keep the screen open.
                if(mLimit==0){
                    Toast.makeText(LoginBleActivity.this, getResources().getString(R.string.password_error), Toast.LENGTH_LONG).show();
                }else {
                    Log.d(TAG, "run:onReceive:actionaction "+From);
                	// "lixian" sends Finish_Lixian and then, since it is not "login", also
                	// ToMonitor. "login" opens the main screen, and any other value sends only
                	// ToMonitor. Every non-zero level finishes this screen.
                	if(From.equals("lixian")){
                        sendBroadcast(new Intent("Finish_Lixian"));
                    }
                    if(From.equals("login")){
                        Intent toMain=new Intent(LoginBleActivity.this, MainActivity.class);
                        toMain.putExtra("From", "LoginBle");
                        startActivity(toMain);
                    }else {
                        sendBroadcast(new Intent("ToMonitor"));
                    }
                    finish();
                }
            }
        }, 1000);
    }

    /**
     * Returns str with all whitespace removed, or "" for null; \s already covers the \r and \n
     * alternatives.
     */
    public String replaceBlankAndBreakLine(String str){
        String dest="";
        if(str!=null){
            Pattern p=Pattern.compile("\\s|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * Converts psw with HanleAlterFunctionParameter, then writes it with the address built from 49
     * and 99 through DecimalToHex. Nothing is written without a service. Exceptions from the write
     * are dropped, so a failed write shows only as mLimit staying 0.
     */
    private void writeControlAndDebugPsw(String psw){
        int subID=49;
        int mLeig=99;
        String ControlAndDebugPsw=HanleAlterFunctionParameter.hanleAlterFunctionParameter(psw,0);
        if(bluetoothLeService!=null){
            try{
                bluetoothLeService.writeBLueToothData("02","10",
                        DecimalToHex.decimalToHexString(subID)+DecimalToHex.decimalToHexString(mLeig),"01",ControlAndDebugPsw);

            }catch ( Exception e){
            }
        }
    }
    private void writeSuperPsw(String psw){
        int subID=90;
        int mLeig=0;
        String superPsw=HanleAlterFunctionParameter.hanleAlterFunctionParameter(psw,0);
        if(bluetoothLeService!=null){
            try{
                bluetoothLeService.writeBLueToothData("02","10",
                        DecimalToHex.decimalToHexString(subID)+DecimalToHex.decimalToHexString(mLeig),"01",superPsw);

            }catch ( Exception e){
            }
        }
    }

    /**
     * Requests the pair that readDataFromBlutooth matches as n1 201 and n2 28; the answer arrives
     * later through the receiver.
     */
    private void readLimit(){
        int subID=201;
        int mLeig=28;
        if(bluetoothLeService!=null){
            bluetoothLeService.readBLueToothData("02","03",
                    DecimalToHex.decimalToHexString(subID)+DecimalToHex.decimalToHexString(mLeig),"01");
        }
    }
    /**
     * Parses a space-separated hex reply of at least 8 tokens. Token 1 must be "03", tokens 2 and
     * 3 name the register, and tokens 5 and 6 form the 16-bit value. For example, "01 03 C9 1C 02
     * 00 05 00" gives n1 201, n2 28 and number 5, so mLimit becomes 5 and is saved.
     */
    public void readDataFromBlutooth(String DataString){
        String[] dataArr=DataString.split(" ");
        Log.d(TAG, "readBLueToothData_333: "+DataString);
        if(dataArr.length<8){
            return;
        }
        if (dataArr[1].equals("03")){
            int number=Integer.parseInt(dataArr[5]+dataArr[6],16);
            int n1= Integer.parseInt(""+dataArr[2],16);
            int n2= Integer.parseInt(""+dataArr[3],16);
            if(n1==201&&n2==28){
                Log.d(TAG, "readDataFromBlutooth: "+number);
                mLimit =number;
                if(MacrosConfig.debug==0){
                    Toast.makeText(this,"返回权限 ："+String.valueOf(number), Toast.LENGTH_LONG).show();
                }
                // Saved under select_limit_id, which onCreate reads back on the next start.
                share.edit().putInt("select_limit_id",mLimit).commit();
            }
            if(n1==200&&n2==7){
                // Keeps the hundreds: 3012 gives 30, which turns isopen_expararm on; 50 gives 0,
                // which is replaced by 1 and turns it off.
                mcuCode=number/100;
                if (mcuCode==0){
                    mcuCode=1;
                }
                if (mcuCode==30){
                    share.edit().putBoolean("isopen_expararm",true).commit();
                }else {
                    share.edit().putBoolean("isopen_expararm",false).commit();
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(broadcastReceiver);
    }
}
