package com.norsalio.HPMT30Config_APP.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.adapter.BinaryAdapter;
import com.norsalio.HPMT30Config_APP.adapter.ChildBinaryAdapter;
import com.norsalio.HPMT30Config_APP.adapter.MyAdapter;
import com.norsalio.HPMT30Config_APP.adapter.NumberAdapter;
import com.norsalio.HPMT30Config_APP.adapter.childAdapter;
import com.norsalio.HPMT30Config_APP.dbhelp.childParams;
import com.norsalio.HPMT30Config_APP.model.BinaryModel;
import com.norsalio.HPMT30Config_APP.model.BitMode;
import com.norsalio.HPMT30Config_APP.model.NumberMode;
import com.norsalio.HPMT30Config_APP.utils.http.ReadBluetoothDataCallBack;
import com.norsalio.HPMT30Config_APP.utils.tools.BinaryToDecimalism;
import com.norsalio.HPMT30Config_APP.utils.tools.DecimalToHex;
import com.norsalio.HPMT30Config_APP.utils.tools.GetArrayForBit;
import com.norsalio.HPMT30Config_APP.utils.tools.HanleAlterFunctionParameter;
import com.norsalio.HPMT30Config_APP.utils.tools.IntToBinary;
import com.norsalio.HPMT30Config_APP.utils.tools.SetRatioForParameter;
import com.norsalio.HPMT30Config_APP.utils.tools.getUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base activity that receives Bluetooth replies through the onReadBlutoothData callback;
 * subclasses fill the address fields and secondList and call the read or filter entry points.
 */
@SuppressWarnings("deprecation")
public class BaseParamSetActivity extends BaseActivity implements
        ReadBluetoothDataCallBack.onReadBlutoothData {

    /**
     * Prefix of the broadcast action; when a list walk finishes, FiterSecondList sends this value
     * plus "_Fiter_over".
     */
    public String FiterActivity;
    /**
     * Group number parsed from the parameter name; handleHightAddress adds the tag offset to it to
     * form the high address byte.
     */
    public int firstAdd = 0;
    /**
     * Index within the group, used as the low address byte; every reply is matched against it.
     */
    public int seconAdd = 0;
    /**
     * Tag letter taken from character 1 of a parameter name; it picks the address offset in
     * handleHightAddress, and "D" also makes the value read-only and polled.
     */
    public String ParamTag = "F";
    /**
     * Either "value:label" entries separated by "|" for select lists, or a layout parsed by
     * GetArrayForBit for bit and digit dialogs; empty means plain numeric input, and a "&" in it
     * selects the digit picker (flag 5).
     */
    public String RageExplain = "";//范围关系描述
    public String descr = "";
    /**
     * Text of the form "min~max", scaled by flag, built from the "04" reply.
     */
    public String Rang = "";
    /**
     * Name of the single parameter being read; its value is stored in paramsValue under this key.
     * An "F" in it enables read-back after a write, and a "Y" in it stops handling when the limit
     * bits are "11".
     */
    public String arg = "";
    /**
     * Five bits of the attribute word (binary positions 3 to 7), passed to getUnit to get the unit
     * suffix.
     */
    public String unitBit = "";
    /**
     * Two permission bits of the attribute word; the confirm buttons write only when it is "01",
     * and "00", "10" and "11" each show a toast instead.
     */
    public String limit = "01";//0x01 允许修改
    /**
     * Otherwise holds the two-bit value 0 to 3 from the attribute word; it chooses the scaling in
     * SetRatioForParameter and HanleAlterFunctionParameter.
     */
    public int flag = 0;// 4：位选 5：数字拨码
    /**
     * Value last shown by showSelectDailog; only logged when that dialog is cancelled.
     */
    public int dataContent = 0;
    public int cancelIndex = 0;
    /**
     * Raw register bounds from the "04" reply; showInputDailog converts the typed value back to a
     * raw number and checks it against min and max.
     */
    public int max;
    public int min;
    /**
     * Created during activity construction; carries the retry timer, the 500 ms polling loop and
     * the delayed read-back, all of which onDestroy clears.
     */
    public Handler myhHandler = new Handler();
    private String TAG = "BaseParamSetActivity_infos";
    /**
     * Chooses whether the adapter shows secondList_filter (values that differ from their defaults)
     * or the full secondList.
     */
    public boolean isShowDifferent = false;
    /**
     * While true, a "03" reply for the current address feeds the list walk instead of opening a
     * dialog; FilterList does not set it, so the caller must.
     */
    public boolean isFilterList = false;
    /**
     * Index into secondList of the item being read during a walk.
     */
    public int ListPosition = 0;
    public List<childParams> secondList = new ArrayList<childParams>();
    /**
     * Items whose read value differs from their default, collected during a walk.
     */
    public List<childParams> secondList_filter = new ArrayList<childParams>();
    public childAdapter ChildAdapter;
    /**
     * SharedPreferences key under which paramsValue is stored as JSON; the general "03" path
     * stores only when this key contains "F".
     */
    public String Args = "";
    public String Args_D = "";
    /**
     * When true, the next reply is dropped and the flag is cleared; the digit dialog sets it on
     * dismissal and also clears it after 500 ms.
     */
    private boolean StopMsg = false;
    /**
     * Number of retry-timer runs without a matching reply; FiterSecondList aborts the walk when it
     * reaches 3, and a match resets it to 0.
     */
    private int times = 0;
    public ProgressDialog progressDialog;
    /**
     * Digits taken from the value read at address 201/40: tens digit to OD_gear, hundreds digit to
     * CD_gear.
     */
    public int OD_gear = 1;
    public int CD_gear = 2;
    /**
     * Cleared when the 201/40 reply arrives, so a caller can poll it to know the gear values are
     * fresh.
     */
    public boolean getGear = false;
    /**
     * Starts true and is re-armed by writeBlueData for "F" names; the next "03" reply matching the
     * current address is then only stored and listed, and the flag is cleared.
     */
    private boolean isChangeValue = true;
    /**
     * Next low address (3 to 8) in group 6 read by writeSixBlueData.
     */
    public int SixPosition = 3;
    /**
     * True while the group-6 sweep runs; the "03" path then sends each reply to the sweep instead
     * of a dialog.
     */
    public boolean isFilter = false;
    /**
     * The sweep branch in readDataFromBlutooth runs only when this equals 6.
     */
    public int FilterGroup = 6;
    public int requireAdd = 0;//需要读取的地址
    private String filterArgs = "";//需要过滤的参数名称，防止handle返回分组的命令传值时，避免原来参数名称丢失
    /**
     * Maps parameter name to its scaled value plus unit, as shown by childAdapter and stored under
     * Args.
     */
    public Map<String, String> paramsValue = new HashMap<String, String>();
    /**
     * Retry timer for the list walk: FiterSecondList posts it 400 ms after each request and a
     * matching reply removes it, so it runs only on a missing reply, counting the try and
     * resending the same request.
     */
    private Runnable runnable_filter = new Runnable() {

        @Override
        public void run() {
            Log.d(TAG, "run: runnable_filter");
            times++;
            FiterSecondList();

        }
    };
    /**
     * Context given to FilterList; used for the failure toast when a walk is aborted.
     */
    private Context mContext;

    // 过滤获取参数默认值
    public void FiterSecondList() {

        // Three retries have passed with no matching reply for the same item, so the walk stops:
        // dialog and timer removed, a failure toast shown, and the counters and walk flag reset.
        if (times == 3) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
                myhHandler.removeCallbacks(runnable_filter);
                Toast.makeText(mContext, R.string.loading_failed,
                        Toast.LENGTH_SHORT).show();
                times = 0;
                filterArgs = "";
                isFilterList = false;
            }
            return;
        }

        // Names are parsed by position: character 1 is the tag, characters 2 and 3 are the group,
        // and characters 5 up to the last one are the index. For example, a name of length 8 with
        // "01" at 2–3 and "05" at 5–6 gives firstAdd 1 and seconAdd 5.
        if (ListPosition < secondList.size()) {
            ParamTag = secondList.get(ListPosition).getArgsParam()
                    .substring(1, 2);
            filterArgs = secondList.get(ListPosition).getArgsParam();
            RageExplain = secondList.get(ListPosition).getRageExplainParam();

            // If parsing fails it is only logged, and firstAdd and seconAdd keep their previous
            // values, so the request goes to the previous address.
            try {
                Log.d(TAG,
                        "FiterSecondList: "
                                + secondList.get(ListPosition).getArgsParam());

                firstAdd = Integer.parseInt(secondList.get(ListPosition)
                        .getArgsParam().substring(2, 4));
                seconAdd = Integer.parseInt(secondList.get(ListPosition)
                        .getArgsParam()
                        .substring(
                                5,
                                secondList.get(ListPosition).getArgsParam()
                                        .length() - 1));
            } catch (Exception e) {
                Log.e("int Error", e.toString());

            }
            // The register address is the hex of the offset group followed by the hex of the
            // index; for example, tag "P", group 1, index 5 sends the hex forms of 51 and 5.
            bluetoothLeService.readProperty(DecimalToHex
                    .decimalToHexString(handleHightAddress(firstAdd))
                    + DecimalToHex.decimalToHexString(seconAdd));
            // The reply handler normally removes this before it runs; if no reply arrives within
            // 400 ms, runnable_filter calls back into this method and resends.
            myhHandler.postDelayed(runnable_filter, 400);

        } else {
            // Every item has been read: the retry timer is stopped, and the collected values are
            // saved with commit so the store is written before the broadcast goes out.
            if (progressDialog != null) {
                progressDialog.setMessage(getResources().getString(
                        R.string.request_success));
            }

            myhHandler.removeCallbacks(runnable_filter);
            Gson gson = new Gson();
            String data = gson.toJson(paramsValue);
            share.edit().putString(Args, data).commit();
            // The finish broadcast is posted 500 ms later on a separate Handler, so clearing
            // myhHandler's callbacks does not cancel it.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendBroadcast(new Intent(FiterActivity + "_Fiter_over"));
                }
            }, 500);
        }
    }

    // 写六组参数查看差异
    public void writeSixBlueData() {
        // With no service, the sweep state is reset so that isFilter false keeps the steps below
        // from sending anything.
        if (bluetoothLeService == null) {
            SixPosition = 3;
            isFilter = false;
        }

        // After addresses 3 to 8 have been read, the sweep ends by reading group 6 at requireAdd
        // and pointing seconAdd there, so that reply takes the ordinary single-read path.
        if (SixPosition > 8) {
            SixPosition = 3;
            isFilter = false;
            bluetoothLeService.readBLueToothData("02", "03",
                    DecimalToHex.decimalToHexString(6)
                            + DecimalToHex.decimalToHexString(requireAdd), "01");
            seconAdd = requireAdd;
            return;
        }

        // Each step reads group 6 at SixPosition and points the address fields at it; that reply
        // calls mutualDataHandlCenter and then this method again, so the sweep moves one address
        // per reply.
        if (isFilter) {
            bluetoothLeService.readBLueToothData("02", "03",
                    DecimalToHex.decimalToHexString(6)
                            + DecimalToHex.decimalToHexString(SixPosition),
                    "01");
            firstAdd = 6;
            seconAdd = SixPosition;

        }
        SixPosition++;
    }

    // F6数据交互处理
    public void mutualDataHandlCenter(int content) {
        // Marks every entry whose "value:" prefix equals content by adding the select text in
        // brackets; for example, content 2 turns "2:text" into "2:text(<select>)". Zero is never
        // marked, and an entry that already ends with the mark is not marked again.
        for (int i = 0; i < f6_3_8_ArrayList.size(); i++) {
            if (f6_3_8_ArrayList.get(i).get("content").split(":")[0]
                    .equals(String.valueOf(content))
                    && content != 0
                    && !f6_3_8_ArrayList
                    .get(i)
                    .get("content")
                    .endsWith(
                            "("
                                    + getResources().getString(R.string.select)
                                    + ")")) {
                String value = f6_3_8_ArrayList.get(i).get("content");
                f6_3_8_ArrayList.get(i).put(
                        "content",
                        value + "("
                                + getResources().getString(R.string.select)
                                + ")");
            }
        }
    }

    /**
     * Rebuilds the list from a "|"-separated string resource, one map per entry under the key
     * "content"; this also drops marks left by an earlier sweep.
     */
    public void initData() {
        f6_3_8_ArrayList.clear();
        String[] group = getResources().getString(R.string.f6_3_8_Group)
                .split("\\|");
        for (int i = 0; i < group.length; i++) {
            HashMap<String, String> temp = new HashMap<String, String>();
            temp.put("content", group[i]);
            f6_3_8_ArrayList.add(temp);
        }

    }

    /**
     * initData runs after super.onCreate, so the list is ready before any reply can reach
     * showSelectDailog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling loop, the filter retry timer and the other posted tasks.
        myhHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Required by the callback interface; writes need no handling here.
     */
    @Override
    public void writeDataToBlutooth(String mode) {

    }

    /**
     * Replies are space-separated hex bytes: [0] must be "02", [1] is the function code, and [2]
     * and [3] are the address. A "03" reply has its value in [5][6]; a "04" reply has max in
     * [4][5], min in [6][7] and the attribute word in [8][9]. Branches are checked in order and
     * the first match returns.
     */
    @Override
    public void readDataFromBlutooth(String data) {

        Log.d(TAG, "readDataFromBlutooth: " + data);

        // Drops one reply that was still in flight when the digit dialog closed, so it cannot
        // reopen a dialog.
        if (StopMsg) {
            StopMsg = false;
            return;
        }
        // Replies after destroy are ignored because the handling below touches dialogs and views.
        if (isDestroyed()) {
            return;
        }

        String[] dataArr = data.split(" ");
        if (dataArr[0].equals("02")) {
            // Shorter replies are dropped; a "04" reply also needs index 9, and with 8 or 9 tokens
            // the parse fails inside the catch below.
            if (dataArr.length < 8) {
                return;
            }
            int n1 = Integer.parseInt(dataArr[2], 16);
            int n2 = Integer.parseInt(dataArr[3], 16);

            //FiterSecondList过滤返回值
            Log.d(TAG, "readDataFromBlutooth: " + isFilterList);
            Log.d(TAG, "readDataFromBlutooth: " + dataArr[1].equals("03"));


            // Read-back after a write to an "F" parameter: the address is compared after a
            // round-trip through hex, which gives back the offset group number.
            if (isChangeValue && dataArr[1].equals("03") &&
                    n1 == Integer.parseInt(DecimalToHex
                            .decimalToHexString(handleHightAddress(firstAdd)), 16)
                    && n2 == seconAdd) {
                isChangeValue = false;
                // The two value bytes are joined as one 16-bit big-endian hex number; for example,
                // "01" and "2C" give 300.
                int number = Integer.parseInt(dataArr[5] + dataArr[6], 16);
                //写入sp
                paramsValue.put(arg, SetRatioForParameter.inPut(flag, number)
                        + getUnit.getUnitWithTag(unitBit));

                Gson gson = new Gson();
                String dataValue = gson.toJson(paramsValue);
                share.edit().putString(Args, dataValue).commit();
                if (isShowDifferent) {
                    ChildAdapter.setNotify(secondList_filter, paramsValue);
                } else {
                    ChildAdapter.setNotify(secondList, paramsValue);

                }
                return;
            }

            // During a walk, only a reply for the current item advances it; any other "03" reply
            // returns at the end of this block, leaving the retry timer to resend.
            if (isFilterList && dataArr[1].equals("03")) {
                try {
                    if (n1 == Integer.parseInt(DecimalToHex
                            .decimalToHexString(handleHightAddress(firstAdd)), 16)
                            && n2 == seconAdd) {
                        myhHandler.removeCallbacks(runnable_filter);
                        times = 0;
                        //写入sp
                        int number1 = Integer.parseInt(
                                dataArr[5] + dataArr[6], 16);
                        paramsValue.put(filterArgs, SetRatioForParameter.inPut(
                                flag, number1) + getUnit.getUnitWithTag(unitBit)
                        );

                        // The item's default text is converted with the same flag scaling to a raw
                        // hex number, so the comparison is raw value against raw default; when
                        // they differ, the item joins secondList_filter.
                        int number = Integer.parseInt(
                                HanleAlterFunctionParameter
                                        .hanleAlterFunctionParameter(
                                                secondList.get(ListPosition)
                                                        .getDefaultParam(),
                                                flag
                                        ), 16
                        );
                        if (number1 != number) {
                            secondList_filter.add(secondList
                                    .get(ListPosition));
                        }

                        // Moves to the next item and shows progress as next position over total;
                        // after the first item of ten it reads "2/10".
                        ListPosition++;
                        if (progressDialog != null) {
                            progressDialog.setMessage(getResources()
                                    .getString(R.string.request)
                                    + (ListPosition + 1)
                                    + "/"
                                    + secondList.size()
                                    + " ...");
                        }
                        FiterSecondList();
                        return;
                    }
                    return;
                } catch (Exception e) {

                    // On a parse error the current item is resent without advancing, and execution
                    // then carries on into the general "03" handling below.
                    FiterSecondList();
                    Log.e(TAG, "readDataFromBlutooth: " + e);

                }
            }
            if (dataArr[1].equals("03")) {


                int number = Integer.parseInt(dataArr[5] + dataArr[6], 16);
                // Only stored when the preferences key contains "F"; the adapter is refreshed
                // either way.
                if (Args.contains("F")) {
                    paramsValue.put(arg, SetRatioForParameter.inPut(flag, number)
                            + getUnit.getUnitWithTag(unitBit));

                    Gson gson = new Gson();
                    String dataValue = gson.toJson(paramsValue);
                    share.edit().putString(Args, dataValue).commit();
                }

                if (isShowDifferent) {

                    ChildAdapter.setNotify(secondList_filter, paramsValue);
                } else {
                    ChildAdapter.setNotify(secondList, paramsValue);
                }

                // The value at 201/40 is split into decimal digits; 1234 gives OD_gear 3 and
                // CD_gear 2. It returns before the address check, so no dialog opens.
                if (n1 == 201 && n2 == 40) {
                    Log.d(TAG, "readDataFromBlutooth: " + number);
                    OD_gear = number / 10 % 10;
                    CD_gear = number / 100 % 10;
                    getGear = false;
                    Log.d(TAG, "readDataFromBlutooth: " + getGear);

                    return;
                }

                // During the group-6 sweep, each value marks its matching entry and triggers the
                // next read.
                if (FilterGroup == 6 && isFilter) {
                    mutualDataHandlCenter(number);
                    writeSixBlueData();
                    return;
                }


                // Replies for any other address are dropped, so a late reply from an earlier
                // parameter cannot open a dialog.
                if (n1 != handleHightAddress(firstAdd) || n2 != seconAdd) {
                    return;
                }
                // Flag 4 is bit-selection. Without a layout it falls back to the numeric input,
                // with the cursor placed at the end; with a layout, the value is shown bit by bit.
                if (flag == 4) {
                    if (RageExplain.equals("")) {
                        showInputDailog(Rang,
                                SetRatioForParameter.inPut(flag, number));
                        et_sketch.setText(SetRatioForParameter.inPut(flag,
                                number));
                        et_sketch.setSelection(et_sketch.getText().toString()
                                .length());
                    } else {
                        showBinaryDailog(IntToBinary.stringToBString(number));

                    }
                } else if (flag == 5) {
                    showNumberPic2(number);

                } else {
                    Log.e("tag",
                            String.valueOf(firstAdd) + "===" + seconAdd);
                    // The input dialog opens only when none is showing and isSendMsg is true;
                    // showInputDailog clears isSendMsg, so repeated polling replies just refresh
                    // te_sketch.
                    if (RageExplain.equals("")) {
                        if (!isShowAlter && isSendMsg) {
                            showInputDailog(Rang,
                                    SetRatioForParameter.inPut(flag, number));
                        }

                        // te_sketch is updated on every reply, which is how polled "D" values stay
                        // current while the dialog is open.
                        if (te_sketch != null) {
                            te_sketch.setText(SetRatioForParameter.inPut(flag,
                                    number));

                            if (firstAdd == 0 && seconAdd == 0
                                    && ParamTag.equals("D")
                                    && number == 20528) {
                                te_sketch.setText(R.string.controller);
                            }
                        }
                    } else {
                        // While polling is running, repeated replies do not stack new select
                        // dialogs.
                        if (isRunning) {
                            return;
                        }
                        showSelectDailog(RageExplain, number);
                    }

                }

            } else if (dataArr[1].equals("04")) {
                // The attribute word is expanded to a binary string: its last character becomes b,
                // the two before it become bb, and positions 3–7 and 8–9 become unitBit and limit.
                try {
                    int number1 = Integer.parseInt(dataArr[8] + dataArr[9], 16);
                    String bits = IntToBinary.stringToBString(number1);
                    String b = String.valueOf(bits.charAt(bits.length() - 1));
                    String bb = String.valueOf(bits.charAt(bits.length() - 3))
                            + String.valueOf(bits.charAt(bits.length() - 2));
                    unitBit = bits.substring(3, 8);
                    limit = bits.substring(8, 10);
                    Log.e("bit", bits);

                    // Limit "01" or "10" marks the value as modifiable. With "11", a "Y" name
                    // shows a toast and stops before the value is read; any other case is
                    // read-only.
                    if (limit.equals("01") || limit.equals("10")) {
                        isCanModifi = true;
                    } else if (limit.equals("11")) {
                        if (arg.contains("Y")) {
                            Toast.makeText(this,
                                    getResources().getString(R.string.have_no_power),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        isCanModifi = false;
                    } else {
                        isCanModifi = false;
                    }

                    // Flag is decided in order: lowest bit 1 gives 4 (bits); otherwise a "&" in
                    // RageExplain gives 5 (digits); otherwise bb as a number gives 0 to 3, for
                    // example "10" gives 2.
                    if (b.equals("1")) {
                        flag = 4;
                    } else {

                        if (RageExplain.contains("&")) {
                            flag = 5;
                        } else {
                            flag = Integer
                                    .parseInt(BinaryToDecimalism
                                            .binaryToDecimalism(bb));
                        }

                    }

                    // For "D" parameters outside a walk, with no polling already running, the 500
                    // ms polling loop starts so the value keeps refreshing.
                    if (ParamTag.equals("D") && !isFilterList && !isRunning) {
                        myhHandler.postDelayed(runnable, 500);
                    }

                    // max and min stay raw for the input check, while Rang shows both scaled as
                    // "min~max".
                    int number = Integer.parseInt(dataArr[4] + dataArr[5], 16);
                    String r1 = SetRatioForParameter.inPut(flag, number);
                    int number2 = Integer.parseInt(dataArr[6] + dataArr[7], 16);
                    String r2 = SetRatioForParameter.inPut(flag, number2);
                    max = number;
                    min = number2;
                    Rang = r2 + "~" + r1;
                    // Next comes a "03" read of the same address; that reply is what opens the
                    // dialog.
                    if (bluetoothLeService != null) {
                        bluetoothLeService.readBLueToothData("02", "03",
                                DecimalToHex
                                        .decimalToHexString(handleHightAddress(firstAdd))
                                        + DecimalToHex
                                        .decimalToHexString(seconAdd),
                                "01");
                    }
                } catch (Exception e) {
                    Log.e("error", e.toString());
                }

            }
        } else {
            // Replies not starting with "02" are only logged.
            Log.e("error", data);
        }

    }

    /**
     * Starts a walk over secondList from position 0, with a progress dialog that cannot be
     * cancelled; the progress starts at "0/size" and later shows the next position.
     */
    public void FilterList(Context context) {
        mContext = context;
        secondList_filter.clear();
        ListPosition = 0;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getResources()
                .getString(R.string.request)
                + ListPosition + "/" + secondList.size() + " ...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        FiterSecondList();
    }

    /**
     * Offsets by tag: F 0, P 50, H 70, Y 90, D 200, G 220, U 230, and any other tag leaves the
     * group unchanged; for example, tag D with group 1 gives 201.
     */
    public int handleHightAddress(int address) {
        int hightAdd;
        if (ParamTag.equals("F")) {
            hightAdd = address + 0;
        } else if (ParamTag.equals("P")) {
            hightAdd = address + 50;
        } else if (ParamTag.equals("H")) {
            hightAdd = address + 70;
        } else if (ParamTag.equals("Y")) {
            hightAdd = address + 90;
        } else if (ParamTag.equals("D")) {
            hightAdd = address + 200;
        } else if (ParamTag.equals("G")) {
            hightAdd = address + 220;
        } else if (ParamTag.equals("U")) {
            hightAdd = address + 230;
        } else {
            hightAdd = address;
        }

        return hightAdd;
    }

    /**
     * The content is converted by flag into the hex payload and written as one register at the
     * current address.
     */
    private void writeBlueData(String address, String funcParam, String content) {
        String str = HanleAlterFunctionParameter
                .hanleAlterFunctionParameter(content, flag);
        if (bluetoothLeService != null) {
            bluetoothLeService.writeBLueToothData(address, funcParam,
                    DecimalToHex.decimalToHexString(handleHightAddress(firstAdd))
                            + DecimalToHex.decimalToHexString(seconAdd), "01",
                    str);
        }

        // For "F" names, isChangeValue is re-armed and the value is read back after 300 ms, so the
        // reply updates paramsValue and the list instead of opening a dialog.
        if (arg.contains("F")) {
            isChangeValue = true;
            myhHandler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    bluetoothLeService.readBLueToothData("02", "03",
                            DecimalToHex
                                    .decimalToHexString(handleHightAddress(firstAdd))
                                    + DecimalToHex.decimalToHexString(seconAdd),
                            "01");
                }
            }, 300);
        }
    }

    /**
     * Two-digit picker: any digit above 9 starts at 0, and confirming writes the two digits joined
     * as decimal text; for example, tens 4 and units 7 write "47".
     */
    public void showNunberPic(final int tenValue, final int unitValue) {
        try {
            int i1 = tenValue;
            int i2 = unitValue;
            if (i1 > 9) {
                i1 = 0;
            }
            if (i2 > 9) {
                i2 = 0;
            }
            final Dialog dialog = new Dialog(this, R.style.DialogStyle);
            View view = LayoutInflater.from(this).inflate(
                    R.layout.view_number_pic, null);
            dialog.setContentView(view);

            final NumberPicker ten = (NumberPicker) view
                    .findViewById(R.id.numberPicker_ten);
            ten.setMaxValue(9);// 最大值
            ten.setMinValue(0);// 最小值
            ten.setValue(i1);// 设置选项
            ten.setFocusable(true);
            ten.setFocusableInTouchMode(true);
            final NumberPicker unit = (NumberPicker) view
                    .findViewById(R.id.numberPicker_unit);
            unit.setMaxValue(9);// 最大值
            unit.setMinValue(0);// 最小值
            unit.setValue(i2);// 设置选项
            unit.setFocusable(true);
            unit.setFocusableInTouchMode(true);

            final TextView tx_dialog_title = (TextView) view
                    .findViewById(R.id.dialog_titile_tv);
            tx_dialog_title.setText(arg);

            final TextView tx_rang = (TextView) view
                    .findViewById(R.id.tx_param_range);
            tx_rang.setText(Rang);

            ten.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                @Override
                public void onValueChange(NumberPicker picker, int oldVal,
                                          int newVal) {
                }
            });
            unit.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                @Override
                public void onValueChange(NumberPicker picker, int oldVal,
                                          int newVal) {
                }
            });
            TextView nav = (TextView) view.findViewById(R.id.quxiao_tv);
            nav.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            TextView prive = (TextView) view.findViewById(R.id.textView1);
            prive.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.e("write Content",
                            String.valueOf(ten.getValue())
                                    + String.valueOf(unit.getValue()));
                    writeBlueData("02", "10", String.valueOf(ten.getValue())
                            + String.valueOf(unit.getValue()));

                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            Log.e("error", e.toString());
        }

    }

    // 自定义获取数据方式 数字拨码
    private int listViewPic2 = 0;
    /**
     * Rows shared with the adapter; each call refills them in place, so a dialog that is already
     * open shows the new value after a notify.
     */
    private ArrayList<NumberMode> numberModeArr = new ArrayList<NumberMode>();
    /**
     * Adapter created during construction with this activity and the shared row list.
     */
    private NumberAdapter adapter = new NumberAdapter(this, numberModeArr);

    /**
     * Each prefix of num is a power of ten: a prefix of length k is 10^(k-1). With n rows, row i
     * divides by 10^(n-i-1), so row 0 is the most significant digit. For example, n=3 and 257 give
     * the rows 2, 5 and 7. At most 12 rows fit.
     */
    public void showNumberPic2(int number) {
        String num = "100000000000";
        ArrayList<BitMode> bitModeArr = GetArrayForBit.getArrayForBit(
                RageExplain);

        // An unusable layout shows a warning and stops polling so no more replies retry the
        // dialog.
        if (bitModeArr == null || bitModeArr.size() == 0) {
            Toast.makeText(this, R.string.format_warning, Toast.LENGTH_SHORT)
                    .show();
            myhHandler.removeCallbacks(runnable);
            return;
        }
        numberModeArr.clear();
        for (int i = 0; i < bitModeArr.size(); i++) {
            NumberMode mode = new NumberMode();
            mode.setCanModify(isCanModifi);
            // Each row ranges over the indexes of its option list.
            mode.setMax(bitModeArr.get(i).getArr().size() - 1);
            mode.setMin(0);
            mode.setName(bitModeArr.get(i).getTitle());
            mode.setValueArr(bitModeArr.get(i).getArr());
            mode.setValue(number
                    / (Integer.parseInt(num.substring(0, bitModeArr.size() - i)))
                    % 10);
            numberModeArr.add(mode);
        }

        // Only one digit dialog exists at a time; later polling replies just refresh the open
        // dialog's rows.
        if (listViewPic2 == 0) {
            listViewPic2 = 1;
            ListView listView = new ListView(this);

            listView.setAdapter(adapter);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setView(listView);
            alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {


                }
            });
            alertDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming rebuilds the number as the sum of each row value times
                    // 10^(n-i-1); the rows 2, 5, 7 give 257, written as decimal text.
                    int data = 0;
                    for (int i = 0; i < numberModeArr.size(); i++) {
                        data = data
                                + numberModeArr.get(i).getValue()
                                * (Integer.parseInt(num.substring(0,
                                bitModeArr.size() - i)));
                    }

                    writeBlueData("02", "10", String.valueOf(data));

                }
            });
            // Dismissal allows a new dialog, stops polling and sets StopMsg so a reply already in
            // flight is dropped; StopMsg is cleared after 500 ms in case no reply comes.
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    listViewPic2 = 0;
                    myhHandler.removeCallbacks(runnable);
                    isRunning = false;
                    StopMsg = true;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            StopMsg = false;
                        }
                    }, 500);
                }
            });
            alertDialog.create();
            alertDialog.show();
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    // 自定义获取数据方式 位选
    public boolean isRunning = false;
    private String changeValue;
    public boolean isCanModifi; // 判断低两位读写权限
    /**
     * Cleared by showInputDailog; the numeric path opens the input dialog only when this is true.
     */
    public boolean isSendMsg;

    /**
     * Builds one row per group from RageExplain, reading the groups from the least significant end
     * of bitStr. A two-option group takes one bit; a larger group takes as many bits as its
     * highest index needs in binary, and bitNum tracks the bits used so far.
     */
    public void showBinaryDailog(String bitStr) {
        ListView listView = new ListView(this);
        final ArrayList<BinaryModel> bitData = new ArrayList<BinaryModel>();

        Log.e("bit", bitStr);
        if (RageExplain.equals("")) {
            return;
        }
        ArrayList<BitMode> bitModeArr = GetArrayForBit.getArrayForBit(RageExplain);
        Log.e("bit2", bitStr);
        if (bitModeArr == null || bitModeArr.size() == 0) {
            Toast.makeText(this, R.string.format_warning_bit, Toast.LENGTH_SHORT).show();
            return;
        }
        int bitNum = 0;
        for (int i = 0; i < bitModeArr.size(); i++) {
            BinaryModel model = new BinaryModel();
            model.setFasleStr(bitModeArr.get(i).getArr().get(0));
            model.setTrueStr(bitModeArr.get(i).getArr().get(0));
            model.setBitArr(bitModeArr.get(i).getArr());
            model.setTitle(bitModeArr.get(i).getTitle());
            bitNum = IntToBinary.SizeToBString(bitModeArr.get(i).getArr().size() - 1).length()
                    + bitNum;
            // The bits of a multi-option group sit at positions len-bitNum to len-bitNum+p1. For
            // example, if a four-option group follows one single-bit group and needs 2 bits,
            // bitNum becomes 3 and the group reads the two characters just left of the last one.
            if (bitModeArr.get(i).getArr().size() > 2) {
                int p1 = IntToBinary.SizeToBString(bitModeArr.get(i).getArr().size() - 1)
                        .length();
                Log.e("位数", String.valueOf(p1) + "/////" + String.valueOf(i) + "********"
                        + bitNum);
                try {
                    String p = bitStr.substring(bitStr.length() - p1,
                            bitStr.length());
                    Log.e("二进制", p + "<<<<<<<<"
                            + IntToBinary.SizeToBString(bitModeArr.get(i).getArr().size() - 1));
                    String b = bitStr.substring(bitStr.length() - bitNum,
                            bitStr.length() + p.length() - bitNum);
                    String l = BinaryToDecimalism.binaryToDecimalism(b);
                    Log.e("十进制", p + "》》》》》》》");
                    int index = Integer.parseInt(l);
                    model.setName(bitModeArr.get(i).getArr().get(index));
                    model.setBitStr(bitStr.substring(bitStr.length() - bitNum,
                            bitStr.length() + p.length() - bitNum));
                    Log.e("name", model.getName());

                } catch (Exception e) {
                    Log.e("error", e.toString());
                }

            } else {
                // A single-bit group reads the character bitNum places from the right; "1" picks
                // option 1, and anything else picks option 0.
                if (String.valueOf(bitStr.charAt(bitStr.length() - bitNum))
                        .equals("1")) {
                    model.setCheck(true);
                    model.setIndex(1);
                    model.setBitStr("1");
                    model.setName(bitModeArr.get(i).getArr().get(1));
                    Log.e("select", ">>>>>>>>>>>>>>>>");
                } else {
                    model.setCheck(false);
                    model.setIndex(0);
                    model.setBitStr("0");
                    model.setName(bitModeArr.get(i).getArr().get(0));
                }
            }
            bitData.add(model);
        }

        final BinaryAdapter BitAdapter;
        BitAdapter = new BinaryAdapter(this, bitData, arg);
        listView.setAdapter(BitAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Only rows with more than two options open the per-bit editor; two-option rows
                // are changed inside the adapter.
                if (bitData.get(position).getBitArr().size() > 2) {
                    showAlserBitView(bitData.get(position).getBitArr(),
                            bitData.get(position).getBitStr(), position, bitData
                                    .get(position).getTitle(), BitAdapter,
                            bitData);
                }
            }
        });

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(listView);
        alertDialog.setPositiveButton(
                getResources().getString(R.string.sure),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Bit strings are joined from the last group to the first, so group 0 ends
                        // up rightmost, the same order they were read in.
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = bitData.size() - 1; i >= 0; i--) {
                            Log.e("ischeck",
                                    String.valueOf(bitData.get(i).isCheck()));
                            stringBuilder.append(bitData.get(i).getBitStr());
                        }
                        if (limit.equals("00")) {
                            Toast.makeText(
                                    BaseParamSetActivity.this,
                                    getResources().getString(
                                            R.string.actual_parameter_cannot_modifi),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        } else if (limit.equals("01")) {

                        } else if (limit.equals("10")) {
                            Toast.makeText(
                                    BaseParamSetActivity.this,
                                    getResources().getString(
                                            R.string.run_parameter_cannot_modifi),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        } else if (limit.equals("11")) {
                            Toast.makeText(
                                    BaseParamSetActivity.this,
                                    getResources().getString(
                                            R.string.defult_parameter_cannot_modifi),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The joined binary string is turned into a decimal string, scaled by flag
                        // into hex and written directly; unlike writeBlueData, there is no
                        // read-back.
                        String content = BinaryToDecimalism
                                .binaryToDecimalism(stringBuilder.toString());

                        String str = HanleAlterFunctionParameter
                                .hanleAlterFunctionParameter(content, flag);
                        if (bluetoothLeService != null) {
                            bluetoothLeService
                                    .writeBLueToothData(
                                            "02",
                                            "10",
                                            DecimalToHex
                                                    .decimalToHexString(handleHightAddress(firstAdd))
                                                    + DecimalToHex
                                                    .decimalToHexString(seconAdd),
                                            "01", str);
                        }

                    }
                });

        alertDialog.setNegativeButton(
                getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        alertDialog.create();
        alertDialog.show();

    }

    /**
     * Shows one row per bit of a single group, with row 0 being the rightmost bit. Every row is
     * named after the option matching the group's whole value. Confirming changes only the outer
     * model; nothing is sent until the outer dialog is confirmed.
     */
    public void showAlserBitView(ArrayList<String> arr, String bitStr,
                                 int postion, String title, final BinaryAdapter BitAdapter,
                                 final ArrayList<BinaryModel> bitData) {
        ListView listView = new ListView(this);
        final ArrayList<BinaryModel> data = new ArrayList<BinaryModel>();
        for (int i = 0; i < bitStr.length(); i++) {
            BinaryModel model = new BinaryModel();
            int p = Integer.parseInt(BinaryToDecimalism
                    .binaryToDecimalism(bitStr));
            model.setName(arr.get(p));

            if (String.valueOf(bitStr.charAt(bitStr.length() - i - 1)).equals(
                    "1")) {
                model.setCheck(true);
                model.setBitStr("1");
            } else {
                model.setCheck(false);
                model.setBitStr("0");

            }
            data.add(model);
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        ChildBinaryAdapter adapter = new ChildBinaryAdapter(this, data, arg, arr);
        listView.setAdapter(adapter);
        alertDialog.setTitle(title);
        alertDialog.setView(listView);
        alertDialog.setPositiveButton(
                getResources().getString(R.string.sure),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuilder stringBuilder = new StringBuilder();
                        // Rows are joined from the last to the first so row 0 stays the rightmost
                        // bit of the new group string.
                        for (int i = data.size() - 1; i >= 0; i--) {
                            Log.e("ischeck",
                                    String.valueOf(data.get(i).isCheck()));
                            stringBuilder.append(data.get(i).getBitStr());
                        }
                        bitData.get(postion).setBitStr(stringBuilder.toString());
                        BitAdapter.notifyDataSetChanged();
                    }
                });

        alertDialog.setNegativeButton(
                getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        alertDialog.create();
        alertDialog.show();
    }

    /**
     * Row checked in the select dialog: the row matching the read value, or 0.
     */
    int indexPostion = 0;
    /**
     * Value prefix of the selected row; this is what gets written when the dialog is confirmed.
     */
    private String inPutData;
    /**
     * Progress dialog owned by showProgress and closeProgress; null when none is showing.
     */
    private ProgressDialog dialog;

    /**
     * Rows are "value:label" entries from the "|"-separated explanation, and the row whose value
     * equals the read content is preselected.
     */
    public void showSelectDailog(String rage_explain, int content) {
        content = handleFaultData(content);

        if (rage_explain.equals("")) {
            return;
        }
        String[] rage_explains = rage_explain.split("\\|");
        final ListView listView = new ListView(this);
        final ArrayList<String> arrayList = new ArrayList<String>();
        for (int i = 0; i < rage_explains.length; i++) {
            arrayList.add(rage_explains[i]);
        }

        // For group 6, indexes 3 to 8, the rows come from f6_3_8_ArrayList instead, including any
        // select marks from the sweep, and the sweep's progress dialog is closed.
        if (firstAdd == 6 && seconAdd >= 3 && seconAdd <= 8) {
            closeProgress();
            arrayList.clear();
            for (int i = 0; i < f6_3_8_ArrayList.size(); i++) {
                arrayList.add(f6_3_8_ArrayList.get(i).get("content").toString());
            }
        }
        indexPostion = 0;
        dataContent = content;

        try {
            // The first row whose prefix equals the content is checked; a prefix that is not a
            // number ends the search in the catch, and row 0 stays checked.
            for (int i = 0; i < arrayList.size(); i++) {
                int n1 = Integer.parseInt(arrayList.get(i).split(":")[0]);
                if (n1 == content) {
                    if (i == 0) {
                        break;
                    }
                    indexPostion = i;
                    cancelIndex = i;
                    break;
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "showSelectDailog: " + e);
        }


        if (indexPostion > arrayList.size()) {
            Toast.makeText(this, getResources().getString(R.string.get_data_error), Toast.LENGTH_SHORT).show();
            return;
        }

        MyAdapter adapter = new MyAdapter(this, R.layout.select_item, arrayList);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(arg);
        // Preset to the read value, so confirming without touching the list writes the same value
        // back.
        inPutData = String.valueOf(content);
        alertDialog.setSingleChoiceItems(adapter, indexPostion, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text before ":" becomes the value to write; for example, the row
                        // "3:text" gives "3".
                        String[] temps = listView.getItemAtPosition(which).toString().split(":");
                        inPutData = temps[0];
                        indexPostion = which;
                    }
                }
        );

        alertDialog.setPositiveButton(
                getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Log.e("警告", "确定");
                        // "D" parameters are never written; after that, only limit "01" (or an
                        // unlisted value) reaches the write.
                        if (ParamTag.equals("D")) {
                            Toast.makeText(
                                    BaseParamSetActivity.this,
                                    getResources().getString(
                                            R.string.actual_parameter_cannot_modifi),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (limit.equals("00")) {
                            Toast.makeText(
                                    BaseParamSetActivity.this,
                                    getResources().getString(
                                            R.string.actual_parameter_cannot_modifi),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        } else if (limit.equals("01")) {
                        } else if (limit.equals("10")) {
                            Toast.makeText(
                                    BaseParamSetActivity.this,
                                    getResources().getString(
                                            R.string.run_parameter_cannot_modifi),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        } else if (limit.equals("11")) {
                            Toast.makeText(
                                    BaseParamSetActivity.this,
                                    getResources().getString(
                                            R.string.defult_parameter_cannot_modifi),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (inPutData == null) {
                            Toast.makeText(
                                    BaseParamSetActivity.this,
                                    getResources().getString(R.string.get_data_error),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        writeBlueData("02", "10", inPutData);
                    }
                });

        alertDialog.setNegativeButton(
                getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e("cancel", dataContent + "");
                    }
                });

        alertDialog.create();
        alertDialog.show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
            }
        });
    }

    /**
     * For tag F, group 17, at the listed even indexes, only the last two decimal digits are kept
     * before matching rows; for example, 1203 becomes 3.
     */
    private int handleFaultData(int content) {
        if (ParamTag.equals("F") && firstAdd == 17) {
            if (seconAdd == 8 || seconAdd == 10 || seconAdd == 12
                    || seconAdd == 14 || seconAdd == 16 || seconAdd == 18
                    || seconAdd == 20 || seconAdd == 24 || seconAdd == 26) {
                content = content % 100;
            }
        }
        return content;
    }

    /**
     * True while the input dialog is open, so polling replies refresh it instead of opening
     * another one.
     */
    public boolean isShowAlter = false;
    /**
     * Editable field of the open input dialog; it is public so the read handler can fill it.
     */
    public EditText et_sketch;
    public RelativeLayout rang_rela;
    /**
     * Read-only value field; polling replies write into it while the dialog is open.
     */
    public TextView te_sketch;

    public void showInputDailog(String rang, String value) {
        // For tag D at address 0/0, the raw value 20528 is shown as the controller string
        // resource.
        if (firstAdd == 0 && seconAdd == 0 && ParamTag.equals("D")
                && value.equals("20528")) {
            value = getResources().getString(R.string.controller);

        }
        isShowAlter = true;
        isSendMsg = false;
        final Dialog dialog = new Dialog(this, R.style.DialogStyle);
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_reimbursement, null);
        dialog.setContentView(view);
        et_sketch = (EditText) view.findViewById(R.id.dialog_et);
        et_sketch.setVisibility(View.VISIBLE);
        te_sketch = (TextView) view.findViewById(R.id.dialog_te);
        te_sketch.setVisibility(View.GONE);
        et_sketch.setText(value);
        rang_rela = (RelativeLayout) view.findViewById(R.id.rang_rela);
        // The range row is hidden for "D" parameters and for values that cannot be modified.
        if (ParamTag.equals("D") || !isCanModifi) {
            rang_rela.setVisibility(View.GONE);
        } else {
            rang_rela.setVisibility(View.VISIBLE);
        }
        final TextView tx_unit = (TextView) view.findViewById(R.id.unit_tx);
        final TextView tx_dialog_title = (TextView) view
                .findViewById(R.id.dialog_titile_tv);
        tx_dialog_title.setText(arg);
        tx_unit.setText(getUnit.getUnitWithTag(unitBit));
        final TextView tx_decr = (TextView) view
                .findViewById(R.id.tx_param_descr);
        tx_decr.setText(descr);
        final TextView tx_rang = (TextView) view
                .findViewById(R.id.tx_param_range);
        tx_rang.setText(rang);

        final TextView view1 = (TextView) view
                .findViewById(R.id.tx_param_range_tv);
        final TextView tv_modi = (TextView) view
                .findViewById(R.id.tx_param_modify);

        // "D", "G" and "U" parameters, and any value without write permission, are shown read-only
        // in te_sketch with the current-value label.
        if (ParamTag.equals("D") || ParamTag.contains("G") || ParamTag.contains("U") || !isCanModifi) {
            et_sketch.setEnabled(false);
            et_sketch.setFocusable(false);
            et_sketch.setVisibility(View.GONE);
            te_sketch.setVisibility(View.VISIBLE);
            te_sketch.setText(value);
            tv_modi.setText(getResources().getString(R.string.current_value));
        }
        TextView nav = (TextView) view.findViewById(R.id.quxiao_tv);
        // Cancel stops polling as well as closing the dialog.
        nav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isShowAlter = false;
                myhHandler.removeCallbacks(runnable);
                isRunning = false;
            }
        });

        TextView prive = (TextView) view.findViewById(R.id.textView1);
        // Confirming converts the typed text with flag into raw hex and checks it against the raw
        // min and max; for example, with max 500, an input that converts to 600 is rejected, and
        // text that cannot be parsed gets the same toast.
        prive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isShowAlter = false;
                myhHandler.removeCallbacks(runnable);
                isRunning = false;
                if (et_sketch.getText().toString().equals("")) {
                    Toast.makeText(BaseParamSetActivity.this, "null",
                            Toast.LENGTH_SHORT).show();
                } else {
                    String str = HanleAlterFunctionParameter
                            .hanleAlterFunctionParameter(et_sketch.getText()
                                    .toString(), flag);
                    try {
                        int inputNum = Integer.parseInt(str, 16);
                        Log.e("input", String.valueOf(inputNum) + "===" + str);
                        if (inputNum < min || inputNum > max) {
                            Toast.makeText(
                                    BaseParamSetActivity.this,
                                    getResources().getString(
                                            R.string.input_error_toast),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        Log.e("erron", e.toString());
                        Toast.makeText(
                                BaseParamSetActivity.this,
                                getResources().getString(
                                        R.string.input_error_toast),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Even after the range check passes, "D" parameters return without writing.
                    if (ParamTag.equals("D")) {
                        return;
                    }
                    if (limit.equals("00")) {
                        Toast.makeText(
                                BaseParamSetActivity.this,
                                getResources().getString(
                                        R.string.actual_parameter_cannot_modifi),
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else if (limit.equals("01")) {
                    } else if (limit.equals("10")) {
                        Toast.makeText(
                                BaseParamSetActivity.this,
                                getResources().getString(
                                        R.string.run_parameter_cannot_modifi),
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else if (limit.equals("11")) {
                        Toast.makeText(
                                BaseParamSetActivity.this,
                                getResources().getString(
                                        R.string.defult_parameter_cannot_modifi),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The raw typed text is passed on, because writeBlueData applies the flag
                    // conversion itself.
                    writeBlueData("02", "10", et_sketch.getText().toString());
                }
            }
        });

        // Dismissal by any route, including the back button, stops polling and clears the
        // open-dialog flag.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowAlter = false;
                myhHandler.removeCallbacks(runnable);
                isRunning = false;
            }
        });
        dialog.show();
    }

    /**
     * Polling loop: it schedules its next run before reading, so it keeps reading the current
     * address every 500 ms until removeCallbacks(runnable) is called.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {

            myhHandler.postDelayed(this, 500);
            Log.d(TAG, "run: postDelayed");
            Realtime();
            isRunning = true;
        }

    };

    /**
     * Timeout posted by showProgress: after 10 seconds without closeProgress, it closes the dialog
     * and shows the data error toast.
     */
    Runnable getError = new Runnable() {

        @Override
        public void run() {
            closeProgress();
            Toast.makeText(BaseParamSetActivity.this, getResources().getString(R.string.get_data_error), Toast.LENGTH_SHORT)
                    .show();
        }
    };

    /**
     * Reads the current address only while a service exists and application.isConnect is true;
     * otherwise that polling tick sends nothing.
     */
    private void Realtime() {
        if (bluetoothLeService != null && application.isConnect) {
            bluetoothLeService
                    .readBLueToothData(
                            "02",
                            "03",
                            DecimalToHex
                                    .decimalToHexString(handleHightAddress(firstAdd))
                                    + DecimalToHex
                                    .decimalToHexString(
                                            seconAdd),
                            "01");
        }
    }

    /**
     * Runs on the UI thread and shows at most one dialog; it also starts the 10-second timeout
     * that closeProgress cancels.
     */
    public void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = ProgressDialog.show(BaseParamSetActivity.this,
                            "", getResources().getString(R.string.get_data_ontime));
                    myhHandler.postDelayed(getError, 10000);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Removes the timeout at once, before dismissing on the UI thread, so getError cannot fire
     * after a successful close.
     */
    public void closeProgress() {
        myhHandler.removeCallbacks(getError);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }

    /**
     * One map per entry under the key "content", holding "value:label" text, maybe with a select
     * mark; it is filled during construction, before onCreate calls initData.
     */
    public ArrayList<HashMap<String, String>> f6_3_8_ArrayList = new ArrayList<HashMap<String, String>>();
}
