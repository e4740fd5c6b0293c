/*
 * Loads the parameter tables from bundled JSON assets into the database once, on first use. The
 * constructor checks whether group "D" is already stored and, if not, starts the import. The
 * import shows a blocking progress dialog and, on a background thread, opens four
 * language-specific assets. It parses each with JSONParsor.GetDataList and writes every group and
 * its children through DBHelper. The dialog is then dismissed, and a FINISH message lets the
 * handler hide and drop it.
 */
package com.norsalio.HPMT30Config_APP.utils.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.base.BaseActivity;
import com.norsalio.HPMT30Config_APP.base.MyApplication;
import com.norsalio.HPMT30Config_APP.dbhelp.DBHelper;
import com.norsalio.HPMT30Config_APP.dbhelp.childParams;
import com.norsalio.HPMT30Config_APP.dbhelp.superParam;
import com.norsalio.HPMT30Config_APP.model.cParam;
import com.norsalio.HPMT30Config_APP.model.sParam;

import java.io.InputStream;
import java.util.ArrayList;

public class InitBluetoothData {

    /**
     * The single instance, built with the context of the first getInstance call, which it keeps
     * afterwards.
     */
    private static InitBluetoothData mBluetoothData;
    private static String TAG = "InitBluetoothData_infos";

    private ProgressDialog progressDialog;

    /**
     * Default asset names, kept for Chinese locales; initParameterData swaps in _TR or _EN names
     * for other languages before opening them.
     */
    private String File_D = "BluetoothData_D.json";
    private String File_F = "BluetoothData_F.json";
    private String File_Y = "BluetoothData_Y.json";
    private String File_YYH = "BluetoothData_YYH.json";

    private Context mContext;
    MyApplication application;
    public static final int FINISH = 100;
    /**
     * Built without a Looper, so it runs on the looper of the thread that creates this object. On
     * FINISH it hides the dialog and clears the field, so a repeated message does nothing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == FINISH) {

                if (progressDialog != null) {
                    progressDialog.hide();
                    progressDialog = null;
                }
            }
        }
    };

    public InitBluetoothData(Context context) {

        mContext = context;

        // Only group "D" is checked, so the import runs when that group is missing from the
        // database, whatever the state of the others.
        if (!DBHelper.getInstance(context).isParamSaved("D"))
            initParameterData();

    }

    public static InitBluetoothData getInstance(Context mContext) {

        if (mBluetoothData == null) {

            mBluetoothData = new InitBluetoothData(mContext);
        }

        return mBluetoothData;
    }

    public void initParameterData() {
        String language = new BaseActivity().getLanguage(mContext);

        // "tr" must match exactly, while any language containing "zh" keeps the default names;
        // every other language gets the English files.
        if (language.equals("tr")) {
            File_D = "BluetoothData_D_TR.json";
            File_F = "BluetoothData_F_TR.json";
            File_Y = "BluetoothData_Y_TR.json";
            File_YYH = "BluetoothData_YYH_TR.json";
        } else if (!language.contains("zh")) {
            File_D = "BluetoothData_D_EN.json";
            File_F = "BluetoothData_F_EN.json";
            File_Y = "BluetoothData_Y_EN.json";
            File_YYH = "BluetoothData_YYH_EN.json";
        }
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(mContext.getResources().getString(R.string.init_data));
        // Not cancelable, so the user cannot leave the screen mid-import.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Parsing and database writes run off the calling thread. The dialog shown above stays
        // until this thread ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // All four streams are opened before any parsing, so a missing asset throws
                    // here and nothing at all is stored.
                    InputStream data_D = mContext.getResources().getAssets().open(File_D);
                    InputStream data_F = mContext.getResources().getAssets().open(File_F);
                    InputStream data_Y = mContext.getResources().getAssets().open(File_Y);
                    InputStream data_YYH = mContext.getResources().getAssets().open(File_YYH);

                    ArrayList<sParam> dataList_D = JSONParsor.GetDataList(data_D,
                            "BluetoothData_D", "D");
                    ArrayList<sParam> dataList_F = JSONParsor.GetDataList(data_F,
                            "BluetoothData_F", "F");
                    ArrayList<sParam> dataList_Y = JSONParsor.GetDataList(data_Y,
                            "BluetoothData_Y", "Y");
                    // The YYH data is parsed as type "F", so its children get no bit id, but it is
                    // stored under parameter ID "YYH".
                    ArrayList<sParam> dataList_YYH = JSONParsor.GetDataList(data_YYH,
                            "BluetoothData_YYH", "F");

                    addParams(dataList_D, "D");
                    addParams(dataList_F, "F");
                    addParams(dataList_Y, "Y");
                    addParams(dataList_YYH, "YYH");

                } catch (Exception e) {

                    e.printStackTrace();
                }
                try {

                    // The short pause keeps the dialog visible briefly even when the import is
                    // quick.
                    Thread.sleep(500);
                    progressDialog.dismiss();
                    mHandler.sendEmptyMessage(FINISH);

                } catch (InterruptedException e) {

                    e.printStackTrace();
                }

            }
        }).start();

    }

    /**
     * Each child is written before its parent group, and every child row takes its parameter ID
     * from cParam.getId(), which is the group's argument text.
     */
    private void addParams(ArrayList<sParam> dataList, String paramId) {

        for (int i = 0; i < dataList.size(); i++) {

            ArrayList<cParam> childParams = dataList.get(i).getsList();

            sParam sParam = dataList.get(i);

            superParam superParam = new superParam();
            superParam.setArgsParam(sParam.getArgsParam());
            superParam.setExplainParam(sParam.getExplainParam());
            superParam.setImgId(sParam.getImgId());
            superParam.setParamID(paramId);

            for (int j = 0; j < childParams.size(); j++) {

                childParams childParam = new childParams();
                childParam.setArgsParam(childParams.get(j).getArgsParam());
                childParam.setDefaultParam(childParams.get(j).getDefaultParam());
                childParam.setExplainParam(childParams.get(j).getExplainParam());
                childParam.setRageParam(childParams.get(j).getRageParam());
                childParam.setParamID(childParams.get(j).getId());
                childParam.setRageExplainParam(childParams.get(j).getRageExplainParam());
                childParam.setUnitParam(childParams.get(j).getUnitParam());

                DBHelper.getInstance(mContext).addTochildParamsTable(childParam);

            }

            // The group row is stored with the group letter passed in, which links the rows of one
            // asset file.
            DBHelper.getInstance(mContext).addTosuperParamsTable(superParam);
        }

    }

}
