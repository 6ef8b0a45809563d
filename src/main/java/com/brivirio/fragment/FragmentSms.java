/*
 * Shows a message thread whose layout is picked by a device type and whose messages are stored
 * through a DatabaseManager. setInitData must run before onCreateView, because onCreateView reads
 * the device type, name and pending reply that setInitData stores. onCreateView saves any pending
 * reply and then loads the whole history into the list. Sending writes the typed text to the
 * database and appends it to the in-memory list, so the adapter shows it without a fresh query.
 */
package com.brivirio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivirio.activity.SmsFragmentActivity;
import com.brivirio.adapter.SmsListAdapter;
import com.brivirio.data.SmsData;
import com.brivirio.signle.delicious.R;
import com.brivirio.util.db.DatabaseManager;
import com.fentevia.util.UUtil;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class FragmentSms extends Fragment implements View.OnClickListener {
	private final String TAG = FragmentSms.class.getSimpleName();

	private SmsFragmentActivity activity;
	private TextView tv_name;
	private ListView lv_sms;
	private EditText et_msg;
	private ImageView iv_send;
	private RelativeLayout lay_loading;
	private SmsListAdapter mSmsListAdapter;
	/**
	 * The same list instance is handed to the adapter and appended to by add().
	 */
	private List<SmsData> mList;
	private SmsData smsItem = new SmsData();

	private int nDeviceType;
	private String strName;
	private String strReply;

	private DatabaseManager mDatabaseManager;

	/**
	 * Set to true after a message is sent; nothing in this class resets it.
	 */
	public boolean isSmsSend;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (SmsFragmentActivity) getActivity();
		mDatabaseManager = new DatabaseManager (activity);

		// 0: Vega, 1: Samsung, 2: LG
		View view = null;
		// Only device types 0, 1 and 2 inflate a layout; any other value leaves view null.
		if(this.nDeviceType == 0) view = inflater.inflate(R.layout.fragment_sms_vega, container, false);
		else if(this.nDeviceType == 1) view = inflater.inflate(R.layout.fragment_sms_sam, container, false);
		else if(this.nDeviceType == 2) view = inflater.inflate(R.layout.fragment_sms_lg, container, false);

		// The pending reply is stored as the other party's message before initSmsData reads the
		// database, so it shows up in the list. Clearing it afterwards keeps a recreated view from
		// inserting it a second time.
		if (!TextUtils.isEmpty(strReply)) {
			SmsData data = new SmsData();
			data.nSender = SmsData.SENDER_YOU;
			data.strDate = getDate();
			data.strText = strReply;
			mDatabaseManager.smsInsert(data);
			strReply = null;
		}

		iv_send = view.findViewById(R.id.iv_send);
		iv_send.setOnClickListener(this);

		et_msg = view.findViewById(R.id.et_sms);

		lv_sms = view.findViewById(R.id.lv_smslist);
		lay_loading = view.findViewById(R.id.lay_loading);
		tv_name = view.findViewById(R.id.tv_name);
		tv_name.setText(this.strName);

		initSmsData();
		return view;
	}

	private void initDisplay() {
		if(this.tv_name != null) this.tv_name.setText(this.strName);
	}

	/**
	 * Only the device type, name and reply are kept; the other arguments are not stored.
	 */
	public void setInitData(int nDeviceType, String chapterID, String pageID, String strName, String strReply, String strSmsUse) {
		this.nDeviceType = nDeviceType;
		this.strName = strName;
		this.strReply = strReply;

		initDisplay();
	}

	public void destory() {
		if(this.mDatabaseManager != null) this.mDatabaseManager.destroy();
		this.mDatabaseManager = null;
	}

	@Override
	public void onClick(View v) {
		if (v == null) return;

		switch (v.getId()) {
			case R.id.iv_send: add(); break;
		}
	}

	private void initSmsData() {
		this.lay_loading.setVisibility(View.GONE);
		// Reloads the full history from the database and replaces the in-memory list.
		this.mList = this.mDatabaseManager.getSmsData();
		// The adapter is created once; later calls only reload it with the new list.
		if(this.mSmsListAdapter == null) {
			this.mSmsListAdapter = new SmsListAdapter (getActivity(), this.mList, 0);
			this.lv_sms.setAdapter(this.mSmsListAdapter);
		}

		this.mSmsListAdapter.reload(this.mList);
		// Scrolls to the newest message, which is the last row.
		this.lv_sms.setSelection(this.mSmsListAdapter.getCount() - 1);
		this.et_msg.clearFocus();
	}

	protected void add() {
		String str = this.et_msg.getText().toString();
		// Empty input sends nothing.
		if(TextUtils.isEmpty(str)) return;

		this.smsItem = new SmsData();
		this.smsItem.nSender = SmsData.SENDER_ME;
		this.smsItem.strDate = getDate();
		this.smsItem.strText = str;

		this.mDatabaseManager.smsInsert(this.smsItem);
		this.isSmsSend = true;
		// Appending locally instead of querying again keeps the list in step with the row just
		// inserted.
		this.mList.add(this.smsItem);
		this.mSmsListAdapter.reload(this.mList);
		this.lv_sms.setSelection(this.mSmsListAdapter.getCount() - 1);
		UUtil.disableKeyboard(this.activity, this.et_msg);
		this.et_msg.setText("");
	}

	protected String getDate() {
		long time = System.currentTimeMillis();
		// Month and day are not padded and the hour is 24-hour, so March 5 at 09:07:03 formats as
		// 3-5 9:07:03.
		SimpleDateFormat dayTime = new SimpleDateFormat("M-d H:mm:ss");
		return dayTime.format(new Date(time));
	}

	protected void setVib() {
		Vibrator vibrator = (Vibrator) this.activity.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(500);
	}

}
