/*
 * Shows the code, name, cause and remedy of one fault, in one of two modes chosen by the From
 * extra. With From set to "Fault", it shows a progress dialog, waits 500 ms and requests register
 * 9/4 over Bluetooth. The value in the reply selects an entry from the database fault help table,
 * in the same way FaultOtherActivity handles its first register. With any other From value, it
 * shows the strings passed in the extras, as FaultSearchActivity supplies them.
 */
package com.norsalio.HPMT30Config_APP.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.base.BaseActivity;
import com.norsalio.HPMT30Config_APP.dbhelp.DBHelper;
import com.norsalio.HPMT30Config_APP.dbhelp.faultHelp;
import com.norsalio.HPMT30Config_APP.utils.http.ReadBluetoothDataCallBack;
import com.norsalio.HPMT30Config_APP.utils.tools.DecimalToHex;

import java.util.ArrayList;
import java.util.List;

public class FaultWayActivtiy extends BaseActivity implements View.OnClickListener, ReadBluetoothDataCallBack.onReadBlutoothData{

	private TextView title_text;
	private ImageButton back_imgButton;
	private Button btn_reset;
	/**
	 * Main-thread handler used to delay the first Bluetooth request.
	 */
	private Handler handler = new Handler();

	private TextView txt_Code;
	private TextView txt_name;
	private TextView txt_childCode;
	private TextView txt_reason;
	private TextView txt_solution;

	private List<faultHelp> helpData = new ArrayList<faultHelp>();
	private String TAG = "FaultWayActivtiy_infos";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fault_way);

		level = 2;

		back_imgButton = (ImageButton) findViewById(R.id.back_imgButton);
		back_imgButton.setVisibility(View.VISIBLE);
		back_imgButton.setOnClickListener(this);

		title_text = (TextView)findViewById(R.id.title_text);
		title_text.setVisibility(View.VISIBLE);
		title_text.setText(getResources().getString(R.string.falult_code_way));

		txt_Code = (TextView)findViewById(R.id.detail_t1);
		txt_name = (TextView)findViewById(R.id.detail2_t2);
		// This is bound to the same view id as txt_Code, so both modes write the code into
		// detail_t1.
		txt_childCode = (TextView)findViewById(R.id.detail_t1);
		txt_reason = (TextView)findViewById(R.id.fault_reason);
		txt_solution = (TextView)findViewById(R.id.falut_solution);
		btn_reset = (Button)findViewById(R.id.reset);
		btn_reset.setOnClickListener(this);
		
		callBack = ReadBluetoothDataCallBack.getInstance();
		callBack.setOnCallBack(this);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		helpData = getHelpData();

		title_text.setText(getResources().getString(R.string.falult_code_way));

		// Without extras, no fields are filled and no request is sent.
		if(bundle!=null)
		{
			if(bundle.getString("From").equals("Fault"))
			{	
				showProgressDialog(FaultWayActivtiy.this, "");
				// The request goes out 500 ms later through runnable, not directly inside
				// onCreate.
				handler.postDelayed(runnable, 500);
				btn_reset.setVisibility(View.VISIBLE);
			}else{
				txt_childCode.setText(bundle.getString("Code"));
				txt_name.setText(bundle.getString("name"));
				txt_reason.setText(bundle.getString("reason"));
				txt_solution.setText(bundle.getString("solution"));
			}
		}
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {

			writeBluethData();

		}
	};

	/**
	 * Sends a single read request whose address is the hex string of 9 followed by that of 4.
	 * Nothing is sent if no Bluetooth service is bound.
	 */
	private void writeBluethData()
	{
		if(bluetoothLeService != null){
			bluetoothLeService.readBLueToothData("02","03", DecimalToHex.decimalToHexString(9) + DecimalToHex.decimalToHexString(4),"01");
		}
	}

	public List<faultHelp> getHelpData(){
		DBHelper helper = DBHelper.getInstance(this);
		List<faultHelp> helpData =  helper.getHelpData();
		return helpData;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_imgButton:
				this.finish();
				break;
		}
	}

	@Override
	public void readDataFromBlutooth(String data) {
		String[] dataArr = data.split(" ");
		// A reply with fewer than eight fields is ignored and the progress dialog stays open.
		if(dataArr.length < 8){

			return;
		}
		if(dataArr[1].equals("03"))
		{
			// Fields 5 and 6 form a 16-bit value, high byte first. For example, "00" "07" gives 7,
			// which selects the seventh help entry (index 6).
			int values = Integer.parseInt(dataArr[5]+dataArr[6], 16);
			Log.e("content",""+values);
			if(values == 0){
				txt_name.setText(getResources().getString(R.string.current_no_fault));
			}else{
				// A value beyond the size of the help table throws from get. The exception is
				// caught and logged, and the fields keep their previous text.
				try {
					int errorNumber = values % 100;
					faultHelp faultInfo = helpData.get(values-1);
					txt_Code.setText(faultInfo.getCode()); //故障代码
					txt_name.setText(faultInfo.getName());//故障名称
					Log.e("errorName", faultInfo.getName());
					txt_reason.setText(faultInfo.getReason());
					txt_solution.setText(faultInfo.getSolution());
				} catch (Exception e) {
					Log.e("error", e.toString());
				}
			}
		}
		// Runs for any reply with at least eight fields, whatever its field 1 holds.
		closeProgressDialog();
	}

	@Override
	public void writeDataToBlutooth(String msg) {
		
	}

}
