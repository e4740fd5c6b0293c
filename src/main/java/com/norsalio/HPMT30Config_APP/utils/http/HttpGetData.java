package com.norsalio.HPMT30Config_APP.utils.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class HttpGetData {

    private static String TAG = "HttpGetData_infos";
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Form POST with a progress dialog showing progressMessage until the reply comes. Must be
     * called on the UI thread: the handler is created here, so the callbacks run on this thread.
     * succcess gets the body as UTF-8 text; fail gets ConnetFailturMessage's text for the error.
     */
    public static void post(final Context context, String url, RequestParams params, String progressMessage, final getDataCallBack callBack) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(progressMessage);
        progressDialog.show();
        Log.d(TAG, "post: " + url);
        client.post(context, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressDialog.dismiss();
                String res = "";
                try {
                    if (responseBody != null) {
                        res = new String(responseBody, "UTF-8");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onSuccess: " + e);
                }
                callBack.succcess(res);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
                Log.e(TAG, "onFailure: " + statusCode + " " + error);
                callBack.fail(ConnetFailturMessage.connetFailturMessage(error.toString(), context));
            }
        });
    }

    public interface getDataCallBack {
        void succcess(String res);

        void fail(String error);
    }
}
