/*
 * Shows the current fault code and operating values read over Bluetooth, one register at a time.
 * onCreate loads the fault help table from the database, registers this activity to receive
 * Bluetooth replies, shows a progress dialog and sends the first request. Each reply in
 * readDataFromBlutooth fills one view and then sends the next request. The shared position counter
 * links the two: it is advanced right after each send, so when a reply arrives it is one past the
 * index of the register that reply answers. After the ninth reply nothing more is sent and the
 * dialog closes.
 */
package com.norsalio.HPMT30Config_APP.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.base.BaseActivity;
import com.norsalio.HPMT30Config_APP.dbhelp.DBHelper;
import com.norsalio.HPMT30Config_APP.dbhelp.faultHelp;
import com.norsalio.HPMT30Config_APP.utils.http.ReadBluetoothDataCallBack;
import com.norsalio.HPMT30Config_APP.utils.tools.DecimalToHex;
import com.norsalio.HPMT30Config_APP.utils.tools.IntToBinary;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FaultOtherActivity extends BaseActivity implements View.OnClickListener, ReadBluetoothDataCallBack.onReadBlutoothData{

	private TextView title_text;
	private ImageButton back_imgButton;

	private TextView falult_error_code_value;
	private TextView busbar_voltage_value;
	private TextView given_frequency_value;
	private TextView operating_frequency_value;
	private TextView door_position_value;
	private TextView output_current_value;
	private TextView status1_1;
	private TextView status1_2;
	private TextView status1_3;
	private TextView status1_4;
	private TextView status1_5;
	private TextView status2_1;
	private TextView status2_2;
	private TextView status2_3;
	private TextView status3_1;
	private TextView status3_2;
	private TextView status3_3;

	/**
	 * Fault help entries in database order; a nonzero fault value n is shown as the code of entry
	 * n-1.
	 */
	private List<faultHelp> helpData = new ArrayList<faultHelp>();
	/**
	 * Register suffixes requested in this order. position indexes this array, so its nine entries
	 * fix how many requests are made and which view each reply fills: case 1 for 4 through case 9
	 * for 12.
	 */
	private int[] sendData = {4,5,6,7,8,9,10,11,12};
	/**
	 * Count of requests sent so far. It also picks the case in readDataFromBlutooth.
	 */
	private int position = 0;
	/**
	 * Set once all nine requests have gone out. After that writeBluethData sends nothing more.
	 */
	private boolean isFinish = false;
	private String TAG = "FaultOtherActivity_infos";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fault_other);

		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setVisibility(View.VISIBLE);
		title_text.setText(R.string.fault_info);

		level = 2;


		back_imgButton = (ImageButton) findViewById(R.id.back_imgButton);
		back_imgButton.setVisibility(View.VISIBLE);
		back_imgButton.setOnClickListener(this);

		// Replies reach readDataFromBlutooth only after this registration on the shared callback
		// instance.
		callBack = ReadBluetoothDataCallBack.getInstance();
		callBack.setOnCallBack(this);

		// Loaded before the first request so that the case 1 reply can look up its fault entry.
		helpData = getHelpData();

		initView();

		showProgressDialog(FaultOtherActivity.this, "");

		writeBluethData();
	}

	private void initView() {
		falult_error_code_value = (TextView) findViewById(R.id.falult_error_code_value);
		busbar_voltage_value = (TextView) findViewById(R.id.busbar_voltage_value);
		given_frequency_value = (TextView) findViewById(R.id.given_frequency_value);
		operating_frequency_value = (TextView) findViewById(R.id.operating_frequency_value);
		door_position_value = (TextView) findViewById(R.id.door_position_value);
		output_current_value = (TextView) findViewById(R.id.output_current_value);
		status1_1 = (TextView) findViewById(R.id.status1_1);
		status1_2 = (TextView) findViewById(R.id.status1_2);
		status1_3 = (TextView) findViewById(R.id.status1_3);
		status1_4 = (TextView) findViewById(R.id.status1_4);
		status1_5 = (TextView) findViewById(R.id.status1_5);

		status2_1 = (TextView) findViewById(R.id.status2_1);
		status2_2 = (TextView) findViewById(R.id.status2_2);
		status2_3 = (TextView) findViewById(R.id.status2_3);

		status3_1 = (TextView) findViewById(R.id.status3_1);
		status3_2 = (TextView) findViewById(R.id.status3_2);
		status3_3 = (TextView) findViewById(R.id.status3_3);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_imgButton:
				this.finish();
				break;
		}
	}



	/**
	 * Sends one read request for sendData[position] and advances position. The address is the hex
	 * string of 9 followed by the hex string of the array entry. If no Bluetooth service is bound,
	 * nothing is sent and the sequence ends here.
	 */
	private void writeBluethData()
	{
		if(bluetoothLeService == null)
		{
			return;
		}

		// position 9 means all nine requests have been sent. The counter is reset, the sequence is
		// marked finished and the dialog is closed.
		if(position > 8)
		{
			position = 0;
			isFinish = true;

			closeProgressDialog();

		}
		if(!isFinish){
			bluetoothLeService.readBLueToothData("02","03", DecimalToHex.decimalToHexString(9) + DecimalToHex.decimalToHexString(sendData[position]),"01");
			position ++;
		}
	}


	@Override
	public void readDataFromBlutooth(String data) {

		// A reply is space-separated hex byte strings. Field 1 must be "03", and fields 5 and 6
		// joined form a 16-bit value, high byte first. For example, "01" "F4" gives 0x01F4 = 500,
		// shown as "500V" in case 2 or as "5.00A" after dividing by 100 in case 3.
		String[] dataArr = data.split(" ");

		if(dataArr[1].equals("03"))
		{
			int content2 = Integer.parseInt(""+dataArr[3], 16);
			int value = Integer.parseInt(dataArr[5]+dataArr[6], 16);
			float ff = (float)(value / 100.0);
			DecimalFormat df=new DecimalFormat("0.00");
			// position was already incremented when the request went out, so case k handles the
			// reply for sendData[k-1].
			switch (position) {
				case 1:

					// Zero means no fault. A value of 3 shows the code of the third help entry
					// (index 2).
					if(value == 0){
						falult_error_code_value.setText(getResources().getString(R.string.current_no_fault));
					}else {
						falult_error_code_value.setText(helpData.get(value-1).getCode());
					}
					break;
				case 2:
					busbar_voltage_value.setText(value+"V");
					break;
				case 3:
					output_current_value.setText(df.format(ff)+"A");
					break;
				case 4:
					operating_frequency_value.setText(df.format(ff)+"Hz");
					break;
				case 5:
					given_frequency_value.setText(df.format(ff)+"Hz");
					break;
				case 6:
					door_position_value.setText(value+"");
					break;
				case 7:
					// Each status view shows one character taken from the end of the string:
					// status1_1 gets the last character, status1_2 the one before it, and so on.
					// This case needs at least five characters; cases 8 and 9 need three.
					String statu1 = IntToBinary.stringToBString(value);
					status1_1.setText(statu1.substring(statu1.length()-1, statu1.length()));
					status1_2.setText(statu1.substring(statu1.length()-2, statu1.length()-1));
					status1_3.setText(statu1.substring(statu1.length()-3, statu1.length()-2));
					status1_4.setText(statu1.substring(statu1.length()-4, statu1.length()-3));
					status1_5.setText(statu1.substring(statu1.length()-5, statu1.length()-4));
					break;
				case 8:
					String statu2 = IntToBinary.stringToBString(value);
					status2_1.setText(statu2.substring(statu2.length()-1, statu2.length()));
					status2_2.setText(statu2.substring(statu2.length()-2, statu2.length()-1));
					status2_3.setText(statu2.substring(statu2.length()-3, statu2.length()-2));
					break;
				case 9:
					String statu3 = IntToBinary.stringToBString(value);
					status3_1.setText(statu3.substring(statu3.length()-1, statu3.length()));
					status3_2.setText(statu3.substring(statu3.length()-2, statu3.length()-1));
					status3_3.setText(statu3.substring(statu3.length()-3, statu3.length()-2));
					break;
			}
		}

		// Runs after every reply, whether or not field 1 matched, so each reply moves the sequence
		// on by one request.
		writeBluethData();
	}

	/**
	 * Reads the whole fault help table through the DBHelper singleton.
	 */
	public List<faultHelp> getHelpData(){
		DBHelper helper = DBHelper.getInstance(this);
		List<faultHelp> helpData =  helper.getHelpData();
		return helpData;
	}

	/**
	 * Nothing is done with outgoing messages here.
	 */
	@Override
	public void writeDataToBlutooth(String msg) {

	}

}
