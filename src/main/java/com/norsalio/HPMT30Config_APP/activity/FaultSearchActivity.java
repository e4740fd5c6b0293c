/*
 * Searches the fault help table by text and opens the details of a chosen entry. All entries are
 * read from the database into a FaultHelpAdapter. Each edit of the search box runs the adapter's
 * filter, and an empty box hides both the result list and the clear icon. Tapping a row copies
 * that entry's fields into extras and starts FaultWayActivtiy with From set to "search". That
 * value makes FaultWayActivtiy show the passed fields instead of asking the device.
 */
package com.norsalio.HPMT30Config_APP.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsalio.HPMT30Config_APP.R;
import com.norsalio.HPMT30Config_APP.adapter.FaultHelpAdapter;
import com.norsalio.HPMT30Config_APP.base.BaseActivity;
import com.norsalio.HPMT30Config_APP.dbhelp.DBHelper;
import com.norsalio.HPMT30Config_APP.dbhelp.faultHelp;

import java.util.ArrayList;
import java.util.List;

public class FaultSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private final List<String> titles = new ArrayList<String>();
	private FaultHelpAdapter adapter;
	private ListView lvi_help;
	private List<faultHelp> helpData = new ArrayList<faultHelp>();

	// 删除
	private ImageView ivDeleteText;
	private EditText etSearch;

	private TextView title_text;
	private ImageButton back_imgButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fault_search);

		back_imgButton = (ImageButton) findViewById(R.id.back_imgButton);
		back_imgButton.setVisibility(View.VISIBLE);
		back_imgButton.setOnClickListener(this);

		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setVisibility(View.VISIBLE);
		helpData = getHelpData();

		lvi_help = (ListView) findViewById(R.id.activty_fault_help);
		adapter = new FaultHelpAdapter(this, helpData);
		lvi_help.setAdapter(adapter);
		lvi_help.setOnItemClickListener(this);
		
		title_text.setText(getResources().getString(R.string.falult_error_search));

		// 删除
		ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
		etSearch = (EditText) findViewById(R.id.etSearch);

		// Emptying the text fires afterTextChanged with length 0, which hides this icon and the
		// list.
		ivDeleteText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etSearch.setText("");

			}
		});

		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty box hides the results. Otherwise the current text is handed to the
				// adapter's filter, which updates the rows when filtering completes.
				if (s.length() == 0) {
					ivDeleteText.setVisibility(View.GONE);
					lvi_help.setVisibility(View.GONE);
				} else {
					ivDeleteText.setVisibility(View.VISIBLE);
					lvi_help.setVisibility(View.VISIBLE);

					adapter.getFilter().filter(s);

				}

			}
		});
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {

		Intent intent = new Intent(this,FaultWayActivtiy.class);
		// The entry is read through the adapter, not from helpData, because the clicked position
		// indexes the adapter's current rows.
		faultHelp obj = (faultHelp) parent.getAdapter().getItem(position);
		Bundle bundle = new Bundle();
		bundle.putString("Code", obj.getCode());
		bundle.putString("name", obj.getName());
		bundle.putString("reason", obj.getReason());
		bundle.putString("solution", obj.getSolution());
		bundle.putString("type", obj.getType());
		// Any value other than "Fault" makes FaultWayActivtiy display these extras directly.
		bundle.putString("From", "search");
		intent.putExtras(bundle);
		startActivity(intent);
		
		Log.e("obj", obj.getCode());
	}


}
