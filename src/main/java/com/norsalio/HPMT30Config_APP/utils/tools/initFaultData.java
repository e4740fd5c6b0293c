/*
 * Loads fault help entries from a JSON asset into the app database, while a progress dialog blocks
 * the screen. The constructor starts the import only when DBHelper reports no saved help.
 * initHelpData picks the asset by language, shows the dialog, and parses and stores the entries on
 * a background thread. That thread then messages mHandler to dismiss the dialog on the thread that
 * created the instance.
 */
package com.norsalio.HPMT30Config_APP.utils.tools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.base.BaseActivity;
import com.norsalio.HPMT30Config_APP.dbhelp.DBHelper;
import com.norsalio.HPMT30Config_APP.dbhelp.faultHelp;
import com.norsalio.HPMT30Config_APP.model.FaultHelpMode;

import java.io.IOException;
import java.util.ArrayList;

@SuppressWarnings("Convert2Lambda")
public class initFaultData {
    private String FILE_HELP = "faulthelp.json";

    private static AlertDialog builder;
    private Context mContext;
    private ProgressDialog progressDialog;
    /**
     * Message code the worker sends after storing; the handler treats it as the signal to close
     * the dialog.
     */
    public static final int FINSH = 1002;

    private static initFaultData helpData;

    /**
     * A Handler built without a Looper binds to the creating thread's Looper, so the instance must
     * be created on a thread that has one, normally the UI thread that shows the dialog.
     */
    private Handler mHandler =  new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FINSH) {
                Log.e("guanbi",">>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }
    };

    /**
     * Later calls return the first instance and keep its original Context, ignoring the argument.
     */
    public static initFaultData getInstance(Context context) {
        if (helpData == null) {
            helpData = new initFaultData(context);
        }
        return helpData;
    }

    public initFaultData(Context context) {
        this.mContext = context;
        //如果数据库没有保存故障帮助文档json数据 那么更新数据库
        if (!DBHelper.getInstance(context).isHelpSaved()) {
            initHelpData();
        }
    }
    /**
     * @describe : 初始化 故障帮助 数据
     **/
    public void initHelpData() {
        BaseActivity baseActivity = new BaseActivity();
        String str = baseActivity.getLanguage(mContext);
        // Turkish picks the TR file, Chinese keeps faulthelp.json, and every other language uses
        // the EN file.
        if (str.equalsIgnoreCase("tr")) {
            FILE_HELP = "faulthelp_TR.json";
        } else if (!str.equalsIgnoreCase("zh")) {
            FILE_HELP = "faulthelp_EN.json";
        }
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(mContext.getResources().getString(R.string.init_data));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // An IOException from opening or parsing ends the loop early, but the second
                    // try still runs, so the dialog is dismissed either way.
                    ArrayList<FaultHelpMode> mHelpData = JSONParsor.jsonParsorForHelp(mContext.getResources().getAssets().open(FILE_HELP), "Fault");
                    faultHelp mfaultHelp;
                    for (int i = 0; i < mHelpData.size(); i++) {
                        mfaultHelp = new faultHelp();

                        mfaultHelp.setCode(mHelpData.get(i).getCode());
                        mfaultHelp.setName(mHelpData.get(i).getName());
                        mfaultHelp.setReason(mHelpData.get(i).getReason());
                        mfaultHelp.setSolution(mHelpData.get(i).getSolution());
                        mfaultHelp.setType(mHelpData.get(i).getType());
                        Log.e("tag", mfaultHelp.getName());
                        DBHelper.getInstance(mContext).addToHelpTable(mfaultHelp);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    // The pause keeps the dialog up at least half a second after storing; if the
                    // sleep is interrupted, FINSH is not sent and the dialog stays open.
                    Thread.sleep(500);
                    mHandler.sendEmptyMessage(FINSH);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }


}
