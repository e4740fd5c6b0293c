/*
 * Resets an account password through two posts to the configured server. One post sends a
 * verification code to a phone number; the other submits the phone, the code and a new password.
 * Both include the Language value saved in the "hpmt" preferences, and both replies are JSON whose
 * "code" equals "1" on success, with "msg" shown to the user. Requesting a code starts a
 * 120-second TimeCount that keeps the request button disabled; a failed or unreadable reply ends
 * the countdown early. A successful change shows the server message in a dialog whose button
 * closes the screen.
 */
package com.norsalio.HPMT30Config_APP.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.base.BaseActivity;
import com.norsalio.HPMT30Config_APP.config.MacrosConfig;
import com.norsalio.HPMT30Config_APP.utils.http.HttpGetData;
import com.norsalio.HPMT30Config_APP.utils.tools.JsonUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassdwordAcitity extends BaseActivity implements View.OnClickListener{

	private ImageButton imgBtn_left;
	private TextView txt_title;

	private EditText edt_phone;
	private EditText edt_psw;
	private EditText edt_num;

	private Button btnCommit;
	private Button btnGetNum;
	/**
	 * Countdown for the latest code request. A new one is created on each press, and the failure
	 * handlers cancel it.
	 */
	private TimeCount tmCt;

	private SharedPreferences share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpassword);

		imgBtn_left = (ImageButton) findViewById(R.id.back_imgButton);
		txt_title = (TextView) findViewById(R.id.title_text);
		imgBtn_left.setImageResource(R.drawable.back);

		imgBtn_left.setVisibility(View.VISIBLE);
		txt_title.setVisibility(View.VISIBLE);

		edt_phone = (EditText) findViewById(R.id.edt_1);
		edt_psw = (EditText) findViewById(R.id.edt_2);
		edt_num = (EditText) findViewById(R.id.edt_f_3);

		btnCommit = (Button) findViewById(R.id.btn_commit);

		btnGetNum = (Button) findViewById(R.id.btn_getNum);
		btnGetNum.setOnClickListener(this);
		txt_title.setText(getResources().getString(R.string.forget_psw_name));
		imgBtn_left.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
		// Holds the saved Language value sent with both requests.
		share = getSharedPreferences("hpmt",Context.MODE_PRIVATE);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.back_imgButton:
				this.finish();
				break;
			case R.id.btn_commit:
				modifiPsw();
				break;
			case R.id.btn_getNum:
				sendVerificationCode(edt_phone.getText().toString());
				break;
		}
	}

	/**
	 * onTick keeps the code button disabled and shows the whole seconds left. onFinish restores
	 * the resend label and clickability; it is also called directly after cancel.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btnGetNum.setText(getResources().getString(R.string.re_send_vertifi_code));
			btnGetNum.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnGetNum.setClickable(false);
			// Integer division drops the partial second: 45,300 ms shows as "45" followed by the
			// seconds string.
			btnGetNum.setText(millisUntilFinished /1000 + getResources().getString(R.string.second));
		}
	}




	private void sendVerificationCode(String phone) {

		// Started before the post, so the button is locked while the request is in flight: 120000
		// ms in 1000 ms steps.
		tmCt = new TimeCount(120000, 1000);
		tmCt.start();

		RequestParams params = new RequestParams();
		params.put("keyPhone", phone);
		// Sends the saved Language value, or the given default when none is stored.
		params.put("language", share.getString("Language", ""));

		HttpGetData.post(this, MacrosConfig.BaseUrl + "/MontServer/GetVeritifCodeServlet", params, getResources().getString(R.string.send_vertifi_code), new HttpGetData.getDataCallBack() {

			@Override
			public void succcess(String res) {

				try {
					JSONObject jsonObject = new JSONObject(res);
					String msg = JsonUtils.getJSONString(jsonObject, "msg");
					String code = JsonUtils.getJSONString(jsonObject, "code");

					// On success the countdown keeps running, so no new code can be requested
					// until it ends.
					if (code.equals("1")) {
						Toast.makeText(ForgotPassdwordAcitity.this, msg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ForgotPassdwordAcitity.this, msg, Toast.LENGTH_SHORT).show();
						// cancel stops the ticks but does not itself call onFinish. The direct
						// call re-enables the button and shows the resend label.
						tmCt.cancel();
						tmCt.onFinish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// An unreadable reply also releases the button for another try.
					Toast.makeText(ForgotPassdwordAcitity.this, R.string.request_fail, Toast.LENGTH_SHORT).show();
					tmCt.cancel();
					tmCt.onFinish();
				}
			}

			@Override
			public void fail(String error) {

				Toast.makeText(ForgotPassdwordAcitity.this, error, Toast.LENGTH_SHORT).show();
				tmCt.cancel();
				tmCt.onFinish();
			}

		});

	}

	/**
	 * Fields are checked in order phone, password, code; the first empty one shows its hint and
	 * nothing is posted.
	 */
	private void modifiPsw() {

		// Phone, password and code must all be non-empty before anything is sent.
		if(edt_phone.getText().toString().length() == 0)
		{
			Toast.makeText(this, getResources().getString(R.string.iphone_t_hint), Toast.LENGTH_SHORT).show();
			return;
		}
		if(edt_psw.getText().toString().length() == 0)
		{
			Toast.makeText(this, getResources().getString(R.string.password_t_hint), Toast.LENGTH_SHORT).show();
			return;
		}
		if(edt_num.getText().toString().length() == 0)
		{
			Toast.makeText(this, getResources().getString(R.string.verificty_name_hint), Toast.LENGTH_SHORT).show();
			return;
		}

		RequestParams param = new RequestParams();

		// All three fields go to the server together with the saved Language value.
		param.put("keyPhone", edt_phone.getText().toString());
		param.put("keyCode", edt_num.getText().toString());
		param.put("keyPassword", edt_psw.getText().toString());
		param.put("language", share.getString("Language", ""));

		HttpGetData.post(ForgotPassdwordAcitity.this, MacrosConfig.BaseUrl + "/MontServer/ChangePassWordServlet", param, getResources().getString(R.string.modify_password), new HttpGetData.getDataCallBack() {
			@Override
			public void succcess(String res) {
				try {
					JSONObject jsonObject = new JSONObject(res);
					String msg = JsonUtils.getJSONString(jsonObject, "msg");
					String code = JsonUtils.getJSONString(jsonObject, "code");

					// The screen closes only when the user presses the dialog's OK button.
					if (code.equals("1")) {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(ForgotPassdwordAcitity.this);
						alertDialog.setMessage(msg);
						alertDialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
						alertDialog.create();
						alertDialog.show();

					} else {
						// Any other code shows the server message and leaves the screen open, so
						// the user can correct the fields and resubmit.
						Toast.makeText(ForgotPassdwordAcitity.this, msg, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					// An unreadable reply is only logged; no message is shown.
					e.printStackTrace();
				}

			}

			@Override
			public void fail(String error) {
				// Shows the error text passed by HttpGetData. The code countdown is not affected
				// here.
				Toast.makeText(ForgotPassdwordAcitity.this, error, Toast.LENGTH_SHORT).show();
			}

		});

	}

}
