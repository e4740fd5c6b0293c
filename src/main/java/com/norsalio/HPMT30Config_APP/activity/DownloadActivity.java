/*
 * Lists saved device parameter sets, moves them between the phone's database and a
 * Bluetooth-connected controller, and imports or exports them as JSON files. Both transfer
 * directions start with writeBluethData, which requests a status word; readDataFromBlutooth then
 * requests a read/write state and sets isCanDownLoad only when the device reports it is idle.
 * Reading from the device (downLoadTag 1) and writing to it (downLoadTag 2) each run a worker
 * thread that sends one request every 100 ms. Answers arrive in readDataFromBlutooth and remove
 * entries from the pending lists. After each pass, mhandler on the main thread either finishes the
 * operation or retries the addresses that went unanswered.
 */
package com.norsalio.HPMT30Config_APP.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.adapter.DowloadAdapter;
import com.norsalio.HPMT30Config_APP.base.BaseParamSetActivity;
import com.norsalio.HPMT30Config_APP.dbhelp.DBHelper;
import com.norsalio.HPMT30Config_APP.dbhelp.childParams;
import com.norsalio.HPMT30Config_APP.dbhelp.downLoadItem;
import com.norsalio.HPMT30Config_APP.dbhelp.modifiParam;
import com.norsalio.HPMT30Config_APP.dbhelp.superParam;
import com.norsalio.HPMT30Config_APP.model.UpLoadModel;
import com.norsalio.HPMT30Config_APP.utils.http.ReadBluetoothDataCallBack;
import com.norsalio.HPMT30Config_APP.utils.tools.DecimalToHex;
import com.norsalio.HPMT30Config_APP.utils.tools.FileOperate;
import com.norsalio.HPMT30Config_APP.utils.tools.JsonUtils;
import com.norsalio.HPMT30Config_APP.utils.tools.ShowAlert;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device responses reach readDataFromBlutooth only after the "DownloadActivity_show" broadcast
 * registers this activity with ReadBluetoothDataCallBack.
 */
public class DownloadActivity extends BaseParamSetActivity implements View.OnClickListener, ReadBluetoothDataCallBack.onReadBlutoothData {

    /**
     * Request code for the file picker, checked in onActivityResult.
     */
    public static final int FILE_SELECT_CODE = 220;
    /**
     * Set to 1 when the user chooses to read parameters from the device and 2 when writing a saved
     * set to it; readDataFromBlutooth starts a read pass only when it is 1.
     */
    private int downLoadTag = 0;
    /**
     * Download tag under which rows of the current device read are stored; a retry pass keeps it,
     * so every row of one read shares a tag.
     */
    private String dbTag = "";
    /**
     * isUpLaod and isDwLoad mark which pass is running and gate how responses are handled;
     * isActivte is true between onResume and onStop; isCanDownLoad is set once the device reports
     * a read/write state of 0.
     */
    private boolean isUpLaod, isDwLoad, isSuccess, isActivte, isCanDownLoad;
    /**
     * Download tag of the saved set chosen for writing; a tag containing "IOB" must match the
     * "isopen_expararm" preference.
     */
    private String downLoadDataTag = "";
    /**
     * Addresses requested in the current read pass that have not been answered yet; an empty list
     * after a pass means success.
     */
    private List<UpLoadModel> falutUpDownArr = new ArrayList<>();
    /**
     * Addresses sent in the current read pass: the full list first, then only the unanswered ones
     * on a retry.
     */
    private List<UpLoadModel> UpData = new ArrayList<>();
    /**
     * Parameters written in the current pass that the device has not acknowledged yet, matched by
     * their name, which holds the hex address.
     */
    private List<modifiParam> falutDownArr = new ArrayList<>();
    /**
     * Parameters sent by the current write pass, loaded from the database by download tag.
     */
    private List<modifiParam> DownData = new ArrayList<>();
    /**
     * Collects every raw response line and is cleared before each new pass.
     */
    private ArrayList<String> bitData = new ArrayList<>();
    /**
     * Index of the next item the worker thread sends; it is reset to 0 at the start of each pass.
     */
    private int m_count;
    /**
     * Counts failed passes of the current operation; it is reset to 0 when a new read or write
     * begins.
     */
    private int Errortag = 0;
    /**
     * Saved sets shown in the list, in the same order as the adapter positions that the click
     * callbacks receive.
     */
    private List<downLoadItem> DataArr = new ArrayList<>();
    private ListView file_list;
    private DowloadAdapter mAdapter;
    /**
     * Storage permissions requested at runtime on Android 6 to 10; Android 11 and later use
     * all-files access instead.
     */
    private String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Updated asynchronously by the RxPermissions callback in checkPermission.
     */
    private boolean isCanRead = false;
    private boolean isCanWrite = false;
    /**
     * Horizontal progress dialog of the current transfer pass; each pass creates a new one.
     */
    private ProgressDialog loadProgressDialog;

    private String TAG = "DownloadActivity_infos";

    /**
     * Loads saved sets from the database, wires the adapter's row actions (write, rename, delete,
     * export, read/import), and registers the receiver that the hosting screen uses to activate
     * this page and pass it picked files.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dowload);
        file_list = (ListView) findViewById(R.id.file_list);
        checkPermission();
        DataArr = getHistoryData();
        Log.d(TAG, "onCreate_down: " + DataArr.size());
        mAdapter = new DowloadAdapter(this, DataArr);
        mAdapter.ClickFunctionListener(new DowloadAdapter.ClickFunction() {
            // Write flow: confirm, check that the set's IOB flag matches the current mode, then
            // request the device state and wait 600 ms for the state replies before starting the
            // write pass.
            @Override
            public void down(final int position) {
                // Loads DownData and falutDownArr for this row before the debounce check, so the
                // lists are refreshed even when the tap is ignored.
                downLoadDataTag = DataArr.get(position).getDwTag();
                getDownLoadData(downLoadDataTag);
                // Taps within 1000 ms of the previous accepted action are dropped; clickTime is
                // shared by all row actions.
                if ((System.currentTimeMillis() - clickTime) < 1000) {
                    return;
                }
                if (!application.isConnect) {
                    Toast.makeText(DownloadActivity.this, R.string.bluetooth_disconnect_toast, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only accepted taps move the debounce window forward.
                clickTime = System.currentTimeMillis();
                ShowAlert.ShowAlertDialog(DownloadActivity.this, R.string.warm_hint, R.string.download_data_hint, new ShowAlert.DialogOnClick() {
                    @Override
                    public void ClickSure() {
                        // Marks the coming state replies as belonging to a write, so
                        // readDataFromBlutooth does not start a read pass.
                        downLoadTag = 2;//下载
                        downLoadDataTag = DataArr.get(position).getDwTag();
                        // Sets read in IOB mode carry "IOB" in their tag (see getDataDBTag);
                        // writing is refused when that marker and the current preference disagree,
                        // e.g. tag "…IOB" while the preference is false.
                        if (downLoadDataTag.contains("IOB") != share.getBoolean("isopen_expararm", false)) {
                            Toast.makeText(DownloadActivity.this, R.string.version_is_verify_fail, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Starts the two-step state check; isCanDownLoad becomes true only if both
                        // replies arrive and pass within the 600 ms delay below.
                        writeBluethData();
                        // Progress dialog covers the 600 ms wait and is closed by the delayed
                        // runnable.
                        showProgressDialog(DownloadActivity.this, "");
                        // Handler created on the main thread, so the runnable runs there and can
                        // touch views and state.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                closeProgressDialog();
                                // The write starts only if the page is still in front and the
                                // device reported an idle state; otherwise nothing happens and no
                                // message is shown.
                                if (isActivte && isCanDownLoad) {
                                    Errortag = 0;
                                    // A write pass already running is not restarted.
                                    if (isDwLoad) {
                                        return;
                                    }
                                    // isCanDownLoad is cleared so the next operation must pass the
                                    // state check again; the set is reloaded so the pass starts
                                    // from the full list.
                                    bitData.clear();
                                    isCanDownLoad = false;
                                    getDownLoadData(downLoadDataTag);
                                    downLoadData(DownData);
                                }
                            }
                        }, 600);
                    }

                    @Override
                    public void ClickCancel() {
                    }
                });
            }

            // Renames a saved set in place after rejecting an empty name or one that another set
            // already uses.
            @Override
            public void rename(final int position) {
                if ((System.currentTimeMillis() - clickTime) < 1000) {
                    return;
                }
                clickTime = System.currentTimeMillis();
                // Reuses the same input layout as the naming dialog in saveUpLoadData.
                final Dialog dialog = new Dialog(DownloadActivity.this, R.style.DialogStyle);
                View view = LayoutInflater.from(DownloadActivity.this).inflate(R.layout.input_dialog, null);
                dialog.setContentView(view);
                final EditText edt = (EditText) view.findViewById(R.id.dialog_et);
                edt.setText(DataArr.get(position).getDownName());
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
                        // An empty name shows a toast and keeps the dialog open.
                        if (edt.getText().length() == 0) {
                            Toast.makeText(DownloadActivity.this, "名字不能为空", Toast.LENGTH_SHORT).show();
                        } else if (checkReName(edt.getText().toString())) {
                            Toast.makeText(DownloadActivity.this, getResources().getString(R.string.name_already_exist), Toast.LENGTH_SHORT).show();
                        } else {
                            downLoadItem item = DataArr.get(position);
                            item.setDownName(edt.getText().toString());
                            // The item is updated in the database and the in-memory list before
                            // the adapter is refreshed.
                            DBHelper.getInstance(DownloadActivity.this).UpdateHistoryData(item);
                            DataArr.get(position).setDownName(edt.getText().toString());
                            mAdapter.setSelectedPositionNoNotify(DataArr);
                            mAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                dialog.show();
            }

            // After confirmation, deletes a saved set's parameter rows and its history row by
            // download tag, then removes it from the list.
            @Override
            public void delete(final int position) {
                if ((System.currentTimeMillis() - clickTime) < 1000) {
                    return;
                }
                clickTime = System.currentTimeMillis();
                ShowAlert.ShowAlertDialog(DownloadActivity.this, R.string.warm_hint, R.string.hint_is_delect_zhe_data, new ShowAlert.DialogOnClick() {
                    @Override
                    public void ClickSure() {
                        // Parameter rows are deleted before the history row; both use the same
                        // download tag.
                        DBHelper.getInstance(DownloadActivity.this).deleteModitiParamsTable(DataArr.get(position).getDwTag());
                        DBHelper.getInstance(DownloadActivity.this).deleteHistoryTable(DataArr.get(position).getDwTag());
                        // Removing by position shifts later rows, which matches the adapter once
                        // it is refreshed.
                        DataArr.remove(position);
                        mAdapter.setSelectedPositionNoNotify(DataArr);
                        mAdapter.notifyDataSetChanged();
                        // When this was the last set, isNullData also clears every remaining
                        // parameter row.
                        isNullData();
                    }

                    @Override
                    public void ClickCancel() {
                    }
                });
            }

            // Exports a saved set as JSON text to MT30Param/<name>.txt under external storage,
            // with the set's fields and a "content" array of its parameters.
            @Override
            public void daochu(final int position) {
                if ((System.currentTimeMillis() - clickTime) < 1000) {
                    return;
                }
                Log.d(TAG, "daochu: " + position);
                clickTime = System.currentTimeMillis();
                // Stops without exporting when storage access is not yet available; on Android 11+
                // the settings screen is opened instead.
                if (!checkPermission()) {
                    return;
                }
                // The file name comes from the display name, so two sets with the same name would
                // write the same file; rename refuses duplicates.
                String path = Environment.getExternalStorageDirectory() + "/MT30Param/" + DataArr.get(position).getDownName() + ".txt";
                // Parameters are read from the database rather than the list, since the list holds
                // only set headers.
                List<modifiParam> Data = DBHelper.getInstance(DownloadActivity.this).getModifiParam(DataArr.get(position).getDwTag());
                try {
                    JSONObject obj = new JSONObject();
                    showProgressDialog(DownloadActivity.this, "");
                    JSONArray content = new JSONArray();
                    for (modifiParam m : Data) {
                        JSONObject o = new JSONObject();
                        o.put("id", m.getId());
                        o.put("name", m.getName());
                        o.put("contain", m.getContain());
                        o.put("value", m.getValue());
                        // Tags get "1" appended in the file; readDataFormFile ignores stored tags
                        // and ids and assigns new ones on import.
                        o.put("downloadtag", m.getDownloadtag() + "1");
                        content.put(o);
                    }
                    obj.put("id", DataArr.get(position).getId());
                    obj.put("downName", DataArr.get(position).getDownName());
                    obj.put("date", DataArr.get(position).getDate());
                    obj.put("times", DataArr.get(position).getTimes());
                    obj.put("dwTag", DataArr.get(position).getDwTag() + "1");
                    obj.put("content", content);
                    // Success or failure of the write is reported in a dialog; a JSON error during
                    // building is reported the same way.
                    if (FileOperate.saveFile(obj.toString(), path)) {
                        ShowAlert.ShowDialog(DownloadActivity.this, R.string.expror_success);
                    } else {
                        ShowAlert.ShowDialog(DownloadActivity.this, R.string.expror_fail);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowAlert.ShowDialog(DownloadActivity.this, R.string.expror_fail);
                }
                closeProgressDialog();
            }

            // Sends the broadcast named by the "broadcast" preference, then offers two choices:
            // read parameters from the device (requires a connection) or import a JSON file.
            @Override
            public void upLoad() {
                if ((System.currentTimeMillis() - clickTime) < 1000) {
                    return;
                }
                clickTime = System.currentTimeMillis();
                // With no "broadcast" preference the Intent action is an empty string.
                sendBroadcast(new Intent(share.getString("broadcast", "")));
                final Dialog dialog = new Dialog(DownloadActivity.this);
                View view = LayoutInflater.from(DownloadActivity.this).inflate(R.layout.upload_type, null);
                TextView upload = (TextView) view.findViewById(R.id.upload);
                upload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (application.isConnect) {
                            // The state request is sent before downLoadTag is set; both run on the
                            // main thread, so readDataFromBlutooth sees the tag as 1 when the
                            // replies are handled.
                            writeBluethData();
                            downLoadTag = 1;//上传
                            dialog.dismiss();
                        } else {
                            Toast.makeText(DownloadActivity.this, R.string.bluetooth_disconnect_toast, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Import opens the system file picker; the result comes back asynchronously and
                // goes through readDataFormFile.
                TextView Import = (TextView) view.findViewById(R.id.Import);
                Import.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFile();
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(view);
                dialog.show();
            }
        });
        file_list.setAdapter(mAdapter);
        // On Android 13+ the receiver must declare whether it is exported; it is not exported, so
        // only broadcasts from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, makeGattUpdateIntentFilter());
        }
        // An empty history at start-up also purges any parameter rows left without a set.
        isNullData();
    }

    /**
     * Returns the stored parameter definitions of group id, used after a write to clear their
     * preference overrides.
     */
    public List<superParam> getFirstItem(String id) {
        List<superParam> list = DBHelper.getInstance(this).getsuperParams(id);
        return list;
    }

    /**
     * Returns true only when storage access is already available. Android 11+ needs all-files
     * access and otherwise opens its settings page (request code 1). Android 6 to 10 request both
     * storage permissions through RxPermissions. Below Android 6 it always returns true.
     */
    private boolean checkPermission() {
        // On Android 11+ the answer arrives later in onActivityResult case 1, so this call still
        // returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//判断11版本号
            if (!Environment.isExternalStorageManager()) {//判断权限
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivityForResult(intent, 1);
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//判断23版本号
            // Results arrive in the subscriber and update isCanRead and isCanWrite; the check
            // below sees whatever values they hold when it runs.
            RxPermissions rxPermissions = new RxPermissions(DownloadActivity.this);
            rxPermissions.requestEach(PERMISSIONS_STORAGE).subscribe(new Consumer<Permission>() {
                @Override
                public void accept(Permission permission) throws Exception {
                    if (permission.name.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        if (permission.granted) {
                            Log.d(TAG, "accept:READ_EXTERNAL_STORAGE true");
                            isCanRead = true;
                        } else {
                            isCanRead = false;
                        }
                    }
                    if (permission.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (permission.granted) {
                            Log.d(TAG, "accept:WRITE_EXTERNAL_STORAGE true");
                            isCanWrite = true;
                        } else {
                            isCanWrite = false;
                        }
                    }
                }
            });
            // Both permissions are needed, e.g. read granted and write denied shows the failure
            // dialog and returns false.
            if (!isCanWrite || !isCanRead) {
                ShowAlert.ShowDialog(this, R.string.permission_fail);
                return false;
            }
        }
        // Reached on Android 11+ with access granted, on Android 6 to 10 with both flags set, and
        // on any older version.
        return true;
    }

    /**
     * Unregisters the receiver registered in onCreate, keeping registration paired with this
     * activity's life.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_imgButton:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Requests the device status word at hex(201)+hex(40); the reply starts the state checks in
     * readDataFromBlutooth.
     */
    private void writeBluethData() {
        bluetoothLeService.readBLueToothData("02", "03", DecimalToHex.decimalToHexString(201) + DecimalToHex.decimalToHexString(40), "01");
    }

    @Override
    public void writeDataToBlutooth(String data) {
    }

    /**
     * Opens a single-file picker for any MIME type; the request goes through the parent activity,
     * which receives the result.
     */
    private void openFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");//设置类型为任意类型
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        Intent choose = Intent.createChooser(intent, "choice");
        // getParent() is the activity hosting this one; the result is delivered there, and the
        // receiver's "DownloadActivity_get_file" action accepts a picked Uri as a string extra.
        getParent().startActivityForResult(choose, FILE_SELECT_CODE);
    }

    /**
     * Looks up the "_data" column of a content Uri and returns its first row, or null when the
     * query returns no row.
     */
    public String getFilePath(Context context, Uri uri) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            // moveToFirst is false for an empty result, which leads to the null return; the
            // finally block closes the cursor on every path.
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);//返回的就是 绝对路径
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Handles the file picker result (request FILE_SELECT_CODE) and the return from the all-files
     * access settings page (request 1).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case FILE_SELECT_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        readDataFormFile(uri);
                    } else {
                        ShowAlert.ShowDialog(this, R.string.read_file_error);
                    }
                }
                break;
            // Request code 1 is the settings page opened by checkPermission; when access is still
            // denied a failure dialog is shown.
            case 1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//判断11版本号
                    if (!Environment.isExternalStorageManager()) {//判断权限
                        ShowAlert.ShowDialog(this,R.string.permission_fail);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads a JSON export from a Uri and stores it as a new saved set. The file's own tags and ids
     * are replaced: the new tag is the current time in milliseconds, so every import is a separate
     * set.
     */
    private void readDataFormFile(Uri uri) {
        showProgressDialog(this, "");
        int len = 0;
        String res = "";

        try {
            InputStream inTemp = getContentResolver().openInputStream(uri);
            // If opening or reading throws, res stays empty, the JSON parse below fails, and the
            // analysis error toast closes the progress dialog.
            // Read to the end: available() may count only part of the file.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while ((len = inTemp.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            inTemp.close();
            res = EncodingUtils.getString(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("error1", e.toString());
        }

        Log.e("res", res);

        try {
            // The new tag is taken before parsing and also serves as the base for parameter ids in
            // AddMoParam.
            long downloadtag = System.currentTimeMillis();
            JSONObject resJson = new JSONObject(res);
            downLoadItem item = new downLoadItem();
            // Only "downName" and "content" are taken from the file; times resets to "0" and the
            // date is the import time.
            item.setDownName(JsonUtils.getJSONString(resJson, "downName"));
            item.setDwTag(String.valueOf(downloadtag));
            item.setTimes("0");
            item.setDate(getTime());
            Log.d(TAG, "readDataFormFile: " + DataArr.size());
            // AddMoParam closes the progress dialog on success; the catch closes it when the JSON
            // cannot be parsed.
            AddMoParam(item, JsonUtils.getJsonArray(resJson, "content"));
        } catch (JSONException e) {
            closeProgressDialog();
            Toast.makeText(DownloadActivity.this, R.string.analysis_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves the set header and one modifiParam row per content entry, all under the set's tag,
     * then adds the set to the list and confirms the import.
     */
    private void AddMoParam(downLoadItem item, JSONArray arr) {
        // The header is stored before the parameter rows, so the set exists in the history table
        // even if a later row fails.
        DBHelper.getInstance(this).addHistoryParam(item);
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            // Ids are the numeric tag plus the entry index: with tag T, the entries get T, T+1,
            // T+2 and so on.
            long id = Long.parseLong(item.getDwTag()) + i;
            modifiParam moParam = new modifiParam();
            Log.d(TAG, "AddMoParam:id " + id);
            moParam.setName(JsonUtils.getJSONString(obj, "name"));
            Log.d(TAG, "AddMoParam:name " + JsonUtils.getJSONString(obj, "name"));
            moParam.setId(id);
            Log.d(TAG, "AddMoParam:contain " + JsonUtils.getJSONString(obj, "contain"));
            moParam.setContain(JsonUtils.getJSONString(obj, "contain"));
            Log.d(TAG, "AddMoParam:value " + JsonUtils.getJSONString(obj, "value"));
            moParam.setValue(JsonUtils.getJSONString(obj, "value"));
            Log.d(TAG, "AddMoParam:getDwTag " + item.getDwTag());
            // Every row gets the new tag, which is what getModifiParam and the delete calls look
            // up.
            moParam.setDownloadtag(item.getDwTag());
            DBHelper.getInstance(DownloadActivity.this).addToModitiParamsTable(moParam);
        }
        // The in-memory list is updated after all rows are stored, so the adapter never shows a
        // set whose parameters are only partly saved.
        DataArr.add(item);
        mAdapter.setSelectedPositionNoNotify(DataArr);
        mAdapter.notifyDataSetChanged();
        isNullData();
        ShowAlert.ShowDialog(this, R.string.inpror_success);
        Log.e("刷新数据", ">>>>>>>>>>>>>>>>>>>.");
        closeProgressDialog();
    }

    /**
     * Receives the three actions in makeGattUpdateIntentFilter from the hosting screen.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // "DownloadActivity_show" makes this activity the receiver of Bluetooth replies;
            // without it readDataFromBlutooth is never called.
            if (action.equals("DownloadActivity_show")) {
                callBack = ReadBluetoothDataCallBack.getInstance();
                callBack.setOnCallBack(DownloadActivity.this);
            } else if (action.equals("DownloadActivity_show_back")) {
                // "DownloadActivity_show_back" is answered with a "ToMonitor" broadcast.
                sendBroadcast(new Intent("ToMonitor"));
            } else if (action.equals("DownloadActivity_get_file")) {
                // "DownloadActivity_get_file" carries the picked file's Uri as a string; a missing
                // extra shows the read error dialog.
                if (intent.getStringExtra("Uri") != null) {
                    Uri uri = Uri.parse(intent.getStringExtra("Uri"));
                    readDataFormFile(uri);
                } else {
                    ShowAlert.ShowDialog(DownloadActivity.this, R.string.read_file_error);
                }
            }
        }
    };

    /**
     * Handles each Bluetooth reply as space-separated hex bytes: token 1 is the function code
     * ("03" read, "11" write), tokens 2 and 3 the address, and tokens 5 and 6 the data word. State
     * replies control isCanDownLoad; other replies complete pending reads or writes.
     */
    @Override
    public void readDataFromBlutooth(String data) {
        String[] dataArr = data.split(" ");
        bitData.add(data);
        // Replies starting with "FF" or with fewer than 7 tokens are only logged; tokens 5 and 6
        // must exist before they are parsed.
        if(dataArr[0].equals("FF") || dataArr.length < 7){ //返回中剔除FF打头的和长度不够的返回
            Log.e("失败",data);
        }else{
            Integer.parseInt("" + dataArr[1], 16);
            int n1 = Integer.parseInt("" + dataArr[2], 16);
            int n2 = Integer.parseInt("" + dataArr[3], 16);
            // The data word is tokens 5 and 6 read as one hex number, e.g. "00" "15" gives 21.
            int content = Integer.parseInt(dataArr[5] + dataArr[6], 16);
            // Reply to the status request from writeBluethData (address 201/40).
            if (dataArr[1].equals("03") && n1 == 201 && n2 == 40) {//检修状态   应该读取0003
                Log.e("判断检修状态", data);
                // Tests the lowest decimal digit of the status word: 20 passes (20 % 10 = 0), 21
                // fails; only a passing status leads to the read/write state request.
                if ((content / 1 % 10) == 0) {   //返回第0位为0才可进行上传下载
                            // Requests address 0/3; its reply is handled by the next branch.
                            bluetoothLeService.readBLueToothData("02", "03",
                                    DecimalToHex.decimalToHexString(0) + DecimalToHex.decimalToHexString(3), "01");
                } else {
                    // A failing status clears isCanDownLoad, so neither the write runnable nor a
                    // read pass can start.
                    isCanDownLoad = false;
                    Toast.makeText(DownloadActivity.this, getResources().getString(R.string.cannot_uplaod_data), Toast.LENGTH_SHORT).show();
                }
                return;
            }else if (dataArr[1].equals("03") && n1 == 0 && n2 == 3 && !isCanDownLoad) {//读写状态
                // State 0 allows a transfer; any other value shows a warning and leaves
                // isCanDownLoad false.
                if (content == 0) {
                    isCanDownLoad = true;
                    if (isActivte) {
                        Errortag = 0;

                        // Only a read (downLoadTag 1) starts here; a write is started by the
                        // delayed runnable in the write flow, which checks isCanDownLoad.
                        if (downLoadTag == 1) {
                            if (isUpLaod) {
                                return;
                            }
                            //下载
                            bitData.clear();
                            // Builds the address list and pending list, then starts a new read
                            // with a fresh dbTag.
                            getUpLoadData();
                            upLoadData(UpData, false);
                        }
                    }
                } else {
                    Toast.makeText(DownloadActivity.this, R.string.upDown_warning, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            if (!isUpLaod) {
                Log.e("非下载状态", ">>>>>>>>>>>>>>.");
            }
            // During a read, every "03" reply is stored as a parameter row under dbTag, including
            // replies that are not in the requested list.
            if (dataArr[1].equals("03") && isUpLaod) {
                Log.e(TAG, "readDataFromBlutooth: " + data);
                String s = dataArr[5];
                String s1 = dataArr[6];
                // The address is the two hex tokens joined, e.g. "1c" "05" gives "1c05", which
                // matches UpLoadModel.getAddId case-insensitively.
                String id_str = dataArr[2] + dataArr[3];
                // The row id is the current time in milliseconds, so two replies handled in the
                // same millisecond get the same id.
                long id = System.currentTimeMillis();
                modifiParam moParam = new modifiParam();
                moParam.setName(id_str);
                moParam.setId(id);
                // contain holds the whole reply with whitespace removed; value holds only the data
                // word tokens.
                moParam.setContain(data.replaceAll("\\s", ""));
                moParam.setValue(s + s1);
                // Rows carry the pass's dbTag, which links them to the history item created in
                // saveUpLoadData or lets mhandler delete them after the final failure.
                moParam.setDownloadtag(dbTag);
                DBHelper.getInstance(DownloadActivity.this).addToModitiParamsTable(moParam);
                // Removes the answered address from the pending list; whatever is left when the
                // pass ends is retried.
                for (int i = 0; i < falutUpDownArr.size(); i++) {
                    UpLoadModel tempobj = falutUpDownArr.get(i);
                    if (tempobj.getAddId().equalsIgnoreCase(id_str)) {
                        falutUpDownArr.remove(i);
                    }
                }
            } else if (dataArr[1].equals("11") && isDwLoad) {
                String id_str = dataArr[2] + dataArr[3];
                for (int i = 0; i < falutDownArr.size(); i++) {
                    modifiParam tempobj = falutDownArr.get(i);
                    if (tempobj.getName().equalsIgnoreCase(id_str)) {
                        falutDownArr.remove(i);
                    }
                }
            }
        }
    }

    /**
     * Time of the last accepted row action, used for the 1000 ms debounce.
     */
    private long clickTime;

    /**
     * Builds the read list from all stored child parameter definitions, keeping those whose
     * parameter id is longer than 3 characters and whose argument contains "F". UpData and
     * falutUpDownArr get the same models.
     */
    private void getUpLoadData() {
        falutUpDownArr.clear();
        UpData.clear();
        List<childParams> downData = DBHelper.getInstance(DownloadActivity.this).getAllChildParams();
        for (childParams p : downData) {
            String str_arg = p.getArgsParam();
            int firstAdd = 0;
            int seconAdd = 0;

            try {
                // The first address is parsed from characters 2 and 3 of the argument, the second
                // from character 5 up to the last character but one. If parsing fails, the values
                // set so far are kept; both start at 0.
                firstAdd = Integer.parseInt(str_arg.substring(2, 4));
                seconAdd = Integer.parseInt(str_arg.substring(5, str_arg.length() - 1));
            } catch (Exception e) {
                Log.e("int Error", e.toString());
            }

            // Only arguments containing "F" pass this test, so handleHightAddress below always
            // takes its F branch and adds 0.
            if (p.getParamID().length() > 3 && str_arg.contains("F")) {
                UpLoadModel model = new UpLoadModel();
                // Both addresses are converted to hex strings and joined into the address id sent
                // to the device.
                model.setFistAdd(DecimalToHex.decimalToHexString(handleHightAddress(str_arg, firstAdd)));
                model.setSeconAdd(DecimalToHex.decimalToHexString(seconAdd));
                model.setTag(str_arg);
                // addId is the key used both in the read request and to match replies in
                // readDataFromBlutooth.
                model.setAddId(model.getFistAdd() + model.getSeconAdd());
                model.setIOB(share.getBoolean("isopen_expararm", false));
                // Outside IOB mode, addresses whose high byte is "1c" or "1d" are left out of the
                // read.
                if (share.getBoolean("isopen_expararm", false) == false) {
                    if ((model.getFistAdd().equals("1c")) || (model.getFistAdd().equals("1d"))) {
                        continue;
                    }
                }
                UpData.add(model);
                falutUpDownArr.add(model);
                Log.e(TAG + " str_arg", str_arg);
            }

        }
    }

    //上传数据
    public void upLoadData(final List<UpLoadModel> data, boolean isReUpLoad) {

        // A first pass gets a new dbTag; a retry (isReUpLoad true) keeps the tag so retried rows
        // join the same set.
        if (!isReUpLoad) {
            dbTag = getDataDBTag();
        }

        // Resets the send index and marks a read pass; isSuccess is set true here and nothing in
        // the shown code clears it.
        m_count = 0;
        isUpLaod = true;
        isSuccess = true;
        isDwLoad = false;
        // A new, non-cancelable dialog is created per pass; the worker thread cancels it when it
        // finishes.
        loadProgressDialog = new ProgressDialog(this);
        loadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        loadProgressDialog.setMessage(getResources().getString(R.string.downloading));
        loadProgressDialog.setIndeterminate(false);
        loadProgressDialog.setCanceledOnTouchOutside(false);
        loadProgressDialog.setCancelable(false);
        loadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Thread.interrupted();
            }
        });
        // Worker thread sends one read request per address, 100 ms apart, then waits 500 ms for
        // late replies and posts message 1 to mhandler.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // For 10 addresses, progress goes 0, 10, … 90 percent; data.size() is at least
                    // 1 inside the loop, so the division is safe.
                    while (m_count < data.size()) {
                        loadProgressDialog.setProgress(m_count * 100 / data.size());
                        UpLoadModel m = data.get(m_count);
                        // Each request reads one register at the model's address; the reply is
                        // handled asynchronously in readDataFromBlutooth.
                        bluetoothLeService.readBLueToothData("02", "03", m.getAddId(), "01");
                        Thread.sleep(100);
                        m_count++;
                    }
                    loadProgressDialog.cancel();

                } catch (InterruptedException e) {
                    loadProgressDialog.cancel();
                    isUpLaod = false;
                    Toast.makeText(DownloadActivity.this, getResources().getString(R.string.upload_error), Toast.LENGTH_SHORT).show();
                }
                // The 500 ms wait lets the last replies arrive before mhandler checks the pending
                // list.
                try {
                    Thread.sleep(500);
                    Message msg = new Message();
                    msg.what = 1;
                    mhandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
        loadProgressDialog.show();
    }

    /**
     * Adds a fixed offset to the address based on the first letter found in ParamTag, checked in
     * the order F, P, H, Y, D, G, U: e.g. "P" with address 3 gives 53, "D" with 3 gives 203; no
     * match returns the address unchanged.
     */
    private int handleHightAddress(String ParamTag, int address) {
        int hightAdd = 0;
        if (ParamTag.contains("F")) {
            hightAdd = address + 0;
        } else if (ParamTag.contains("P")) {
            hightAdd = address + 50;
        } else if (ParamTag.contains("H")) {
            hightAdd = address + 70;
        } else if (ParamTag.contains("Y")) {
            hightAdd = address + 90;
        } else if (ParamTag.contains("D")) {
            hightAdd = address + 200;
        } else if (ParamTag.contains("G")) {
            hightAdd = address + 220;
        } else if (ParamTag.contains("U")) {
            hightAdd = address + 230;
        } else {
            hightAdd = address;
        }
        return hightAdd;
    }

    /**
     * New download tag from the current time in milliseconds, with "IOB" appended in IOB mode; the
     * write flow uses that suffix to refuse a set read in the other mode.
     */
    private String getDataDBTag() {
        long time = System.currentTimeMillis();
        if (share.getBoolean("isopen_expararm", false)) {
            return String.valueOf(time) + "IOB";
        } else {
            return String.valueOf(time);
        }
    }

    /**
     * Created on the main thread, so it runs there; the worker threads post 1 after a read pass
     * and 2 after a write pass.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Success means no address is left pending; the user is then asked to name the
                    // set, and the flags are cleared so a new operation must pass the state check
                    // again.
                    if (isSuccess && falutUpDownArr.size() == 0) {
                        saveUpLoadData();//保存上传内容
                        isCanDownLoad = false;
                        isUpLaod = false;
                    } else {
                        // Read retries: Errortag 1, 2 and 3 each retry the pending addresses, and
                        // the fourth failure gives up, so there are at most four passes.
                        Errortag++;
                        // A retry copies the pending models into UpData and reuses dbTag.
                        if (Errortag <= 3) {
                            UpData.clear();
                            for (UpLoadModel m : falutUpDownArr) {
                                UpData.add(m);
                            }
                            upLoadData(UpData, true);
                        } else {
                            // After the last failure, every row stored under this pass's tag is
                            // deleted, so a partial read leaves no data.
                            DBHelper.getInstance(DownloadActivity.this).deleteModitiParamsTable(dbTag); // 添加失败在本地删除
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(DownloadActivity.this);
                            alertDialog.setTitle(R.string.upload_error);
                            alertDialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertDialog.create();
                            alertDialog.show();
                            isCanDownLoad = false;
                            isUpLaod = false;
                        }
                    }
                    break;
                case 2:
                    //down 控制器
                    if (isSuccess && falutDownArr.size() == 0) {
                        // A successful write shows a dialog and removes the preference entries
                        // keyed by the argument of each "F" and "YYH" group parameter.
                        ShowAlert.ShowDialog(DownloadActivity.this, R.string.download_success);
                        //上传成功之后删除修改SP中值
                        List<superParam> firstList_F = getFirstItem("F");
                        // Groups are read by id through getFirstItem; each key is removed with its
                        // own commit.
                        List<superParam> firstList_YYH = getFirstItem("YYH");
                        // Flags are cleared at the end so later replies are not taken as part of
                        // this write.
                        for (int i = 0; i < firstList_F.size(); i++) {
                            share.edit().remove(firstList_F.get(i).getArgsParam()).commit();
                        }
                        for (int i = 0; i < firstList_YYH.size(); i++) {
                            share.edit().remove(firstList_YYH.get(i).getArgsParam()).commit();
                        }
                        isCanDownLoad = false;
                        isDwLoad = false;
                    } else {
                        // Write retries: Errortag 1 and 2 retry the unacknowledged parameters, and
                        // the third failure gives up, so there are at most three passes.
                        Errortag++;
                        // Only parameters still in falutDownArr are sent again; acknowledged ones
                        // are not rewritten.
                        if (Errortag < 3) {
                            DownData.clear();
                            for (modifiParam m : falutDownArr) {
                                DownData.add(m);
                            }
                            downLoadData(DownData);
                        } else {
                            ShowAlert.ShowDialog(DownloadActivity.this, R.string.download_error);
                            isCanDownLoad = false;
                            isDwLoad = false;
                        }
                    }
                    break;
            }
        }
    };

    //上传成功后保存内容和重命名
    public void saveUpLoadData() {
        // Shown after a successful read; saving a valid, unused name creates the history item that
        // links the read rows (tag dbTag) to a list entry.
        final Dialog dialog = new Dialog(DownloadActivity.this, R.style.DialogStyle);
        View view = LayoutInflater.from(DownloadActivity.this).inflate(R.layout.input_dialog, null);
        dialog.setContentView(view);
        final EditText edt = (EditText) view.findViewById(R.id.dialog_et);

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
                // Drops null entries from the list before checkReName and the adapter see it.
                for (int i = 0; i < DataArr.size(); i++) {
                    if (DataArr.get(i) == null) {
                        DataArr.remove(i);
                    }
                }
                // An empty or duplicate name keeps the dialog open; cancelling leaves the read
                // rows stored without a history item.
                if (edt.getText().length() == 0) {
                    Toast.makeText(DownloadActivity.this, getResources().getString(R.string.name_input_hint), Toast.LENGTH_SHORT).show();
                } else if (checkReName(edt.getText().toString())) {
                    Toast.makeText(DownloadActivity.this, getResources().getString(R.string.name_already_exist), Toast.LENGTH_SHORT).show();
                    mAdapter.setSelectedPositionNoNotify(DataArr);
                    mAdapter.notifyDataSetChanged();
                } else {
                    dialog.dismiss();
                    downLoadItem item = new downLoadItem();
                    item.setDownName(edt.getText().toString());
                    // The item takes the read pass's dbTag, so getModifiParam finds the rows
                    // stored during the read.
                    item.setDwTag(dbTag);
                    item.setTimes("0");
                    item.setDate(getTime());
                    // The new set is stored in the database first, then appended to the list and
                    // shown.
                    DBHelper.getInstance(DownloadActivity.this).addHistoryParam(item);
                    DataArr.add(item);
                    mAdapter.setSelectedPositionNoNotify(DataArr);
                    mAdapter.notifyDataSetChanged();
                    isNullData();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show();

    }

    /**
     * Returns true when any non-null saved set already has this exact (case-sensitive) display
     * name.
     */
    private boolean checkReName(String name) {
        for (int i = 0; i < DataArr.size(); i++) {
            if (DataArr.get(i) != null) {
                if (DataArr.get(i).getDownName().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Current local time as yyyy-MM-dd HH:mm:ss, stored as a set's date.
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String t = format.format(new Date());
        return t;
    }

    /**
     * With no saved sets, deletes every parameter row; otherwise makes the list visible. It never
     * hides the list.
     */
    private void isNullData() {
        if (DataArr.size() == 0) {
            DBHelper.getInstance(DownloadActivity.this).deleteModitiParamsAll();
        } else {
            file_list.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads all saved set headers from the history table, in the order the database returns them.
     */
    public List<downLoadItem> getHistoryData() {
        List<downLoadItem> list = DBHelper.getInstance(this).getHistoryData();
        return list;
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Reloads the parameters of one set as both the send list and the pending list; the two lists
     * are separate, so acknowledgements remove entries only from falutDownArr.
     */
    private void getDownLoadData(String tag) {
        falutDownArr.clear();
        DownData.clear();
        // DownData is replaced by the list returned from the database; the clear above empties the
        // previous list first.
        DownData = DBHelper.getInstance(this).getModifiParam(tag);
        for (int i = 0; i < DownData.size(); i++) {
            falutDownArr.add(DownData.get(i));
        }
        Log.d(TAG, "getDownLoadData: "+DownData.size());
    }

    //下载
    private void downLoadData(final List<modifiParam> data) {
        // Resets the send index and marks a write pass, clearing isUpLaod so "03" replies are no
        // longer stored.
        m_count = 0;
        isDwLoad = true;
        isSuccess = true;
        isUpLaod = false;
        loadProgressDialog = new ProgressDialog(this);
        loadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        loadProgressDialog.setMessage(getResources().getString(R.string.uploading));
        loadProgressDialog.setIndeterminate(false);
        loadProgressDialog.setCancelable(false);
        loadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Thread.interrupted();
            }
        });
        // Worker thread writes each parameter 100 ms apart, then waits 500 ms and posts message 2
        // to mhandler.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Progress is shown before each write: with 4 parameters it goes 0, 25, 50, 75
                    // percent.
                    while (m_count < data.size()) {

                        loadProgressDialog.setProgress(m_count * 100 / data.size());
                        modifiParam param = data.get(m_count);
                        // The parameter name is the hex address and its value the hex data word,
                        // as stored during a read or an import.
                        writeBlueData(param.getName(), param.getValue());
                        m_count++;
                        Thread.sleep(100);
                    }
                    loadProgressDialog.cancel();

                } catch (Exception e) {
                    loadProgressDialog.cancel();
                    isDwLoad = false;
                }
                // The 500 ms wait lets the last acknowledgements arrive before mhandler checks
                // falutDownArr.
                try {
                    Thread.sleep(500);
                    Message msg = new Message();
                    msg.what = 2;
                    mhandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        t.start();
        loadProgressDialog.show();
    }

    /**
     * Sends one write request for address with value; the device answers with a function "11"
     * reply.
     */
    private void writeBlueData(String address, String value) {
        bluetoothLeService.writeBLueToothData("02", "11", address, "01", value);
    }

    /**
     * Marks the page as active; the write runnable and read start both check this flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        isActivte = true;
    }

    /**
     * Clears the active flag when the page is no longer visible, so state replies then start no
     * transfer.
     */
    @Override
    public void onStop() {
        super.onStop();
        isActivte = false;
    }

    /**
     * Filter for the three custom actions the receiver handles; registration in onCreate uses it.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DownloadActivity_show");
        intentFilter.addAction("DownloadActivity_show_back");
        intentFilter.addAction("DownloadActivity_get_file");

        return intentFilter;
    }
}
