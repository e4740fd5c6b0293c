/*
 * Parses bundled JSON assets into model lists. GetDataList reads parameter groups, each with its
 * child entries, into sParam and cParam objects for InitBluetoothData to store. jsonParsorForHelp
 * reads fault-help entries into FaultHelpMode objects. Both methods read the whole stream as
 * UTF-8, then walk one named top-level array, and on a parse error they return the items built so
 * far.
 */
package com.norsalio.HPMT30Config_APP.utils.tools;

import android.util.Log;

import com.norsalio.HPMT30Config_APP.model.FaultHelpMode;
import com.norsalio.HPMT30Config_APP.model.cParam;
import com.norsalio.HPMT30Config_APP.model.sParam;

import cz.msebera.android.httpclient.util.EncodingUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParsor {

    private static String TAG = "JSONParsor_infos";

    /**
     * The key names the top-level array, and a type of "D" also fills each child's bit id from
     * "group_id".
     */
    public static ArrayList<sParam> GetDataList(InputStream inputStream, String key, String type) {

        ArrayList<sParam> arrayLists = new ArrayList<sParam>();
        String res = "";
        try {

            // The whole content is read in one call sized by available(), and the stream is closed
            // here.
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            inputStream.close();
            res = EncodingUtils.getString(buffer, "UTF-8");

        } catch (Exception e1) {
            e1.printStackTrace();

        }

        try {
            JSONObject object = new JSONObject(res);
            JSONArray BluetoothData = object.getJSONArray(key);

            for (int i = 0; i < BluetoothData.length(); i++) {

                ArrayList<cParam> childList = new ArrayList<cParam>();

                sParam superParam = new sParam();
                JSONObject jsonObject = (JSONObject) BluetoothData.get(i);
                // A group needs data_detail, data_explain, data_group_args and img_id; any missing
                // key throws and ends the loop.
                JSONArray data_detail = jsonObject.getJSONArray("data_detail");
                String explain = jsonObject.getString("data_explain");
                String args = jsonObject.getString("data_group_args");
                String imgId = jsonObject.getString("img_id");

                superParam.setArgsParam(args);
                superParam.setExplainParam(explain);
                superParam.setImgId(imgId);

                if (type.equals("D")) {
                    for (int j = 0; j < data_detail.length(); j++) {

                        cParam childParam = new cParam();
                        JSONObject object2 = (JSONObject) data_detail.get(j);
                        String defaultParam = object2.getString("default");
                        String rageParam = object2.getString("rage");
                        String rageExplainParam = object2.getString("rage_explain");
                        String unitParam = object2.getString("unit");
                        String explainParam = object2.getString("explain");
                        String argsParam = object2.getString("group_args");

                        // Only "D" groups carry this key. It becomes the child's bit id, while the
                        // child's id is the group's args.
                        String paramID = object2.getString("group_id");


                        childParam.setArgsParam(argsParam);
                        childParam.setExplainParam(explainParam);
                        childParam.setDefaultParam(defaultParam);
                        childParam.setRageParam(rageParam);
                        childParam.setRageExplainParam(rageExplainParam);
                        childParam.setUnitParam(unitParam);


                        // Every child's id is set to its group's data_group_args rather than a
                        // per-child value, so children of one group share an id.
                        childParam.setId(args);
                        childParam.setBit_id(paramID);

                        childList.add(childParam);

                    }
                } else {
                    // Other types read the same six keys but no group_id, leaving bit_id null.
                    for (int j = 0; j < data_detail.length(); j++) {

                        cParam childParam = new cParam();
                        JSONObject object2 = (JSONObject) data_detail.get(j);
                        String defaultParam = object2.getString("default");
                        String rageParam = object2.getString("rage");
                        String rageExplainParam = object2.getString("rage_explain");
                        String unitParam = object2.getString("unit");
                        String explainParam = object2.getString("explain");
                        String argsParam = object2.getString("group_args");

                        childParam.setArgsParam(argsParam);
                        childParam.setExplainParam(explainParam);
                        childParam.setDefaultParam(defaultParam);
                        childParam.setRageParam(rageParam);
                        childParam.setRageExplainParam(rageExplainParam);
                        childParam.setUnitParam(unitParam);

                        childParam.setId(args);

                        childList.add(childParam);

                    }

                }
                superParam.setsList(childList);

                arrayLists.add(superParam);
            }
        } catch (Exception e) {

            Log.e(TAG, "GetDataList: " + e);
            e.printStackTrace();
        }


        return arrayLists;

    }

    /**
     * Every array element must have Code, name, reason, solution and type strings.
     */
    public static ArrayList<FaultHelpMode> jsonParsorForHelp(InputStream inTemp, String key) {
        ArrayList<FaultHelpMode> arrayList = new ArrayList<FaultHelpMode>();
        String res = "";
        try {
            int length = inTemp.available();
            byte[] buffer = new byte[length];
            inTemp.read(buffer);
            inTemp.close();
            // This uses the org.apache.http EncodingUtils, while GetDataList uses the cz.msebera
            // copy; both decode the buffer as UTF-8.
            res = org.apache.http.util.EncodingUtils.getString(buffer, "UTF-8");

        } catch (Exception e1) {
            e1.printStackTrace();
            Log.e("error1", e1.toString());
        }
        try {
            JSONObject jsonObject_ALL = new JSONObject(res);
            JSONArray GroupF_Arrays = jsonObject_ALL.getJSONArray(key);
            for (int i = 0; i < GroupF_Arrays.length(); i++) {
                FaultHelpMode model = new FaultHelpMode();
                JSONObject jsonObject = (JSONObject) GroupF_Arrays.get(i);
                String Code = jsonObject.getString("Code");
                String name = jsonObject.getString("name");
                String reason = jsonObject.getString("reason");
                String solution = jsonObject.getString("solution");
                String type = jsonObject.getString("type");
                model.setCode(Code);
                model.setName(name);
                model.setReason(reason);
                model.setSolution(solution);
                model.setType(type);
                Log.e("error", model.getName());
                arrayList.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("error", e.toString());
        }
        return arrayList;
    }
}
