/*
 * Hosts one FragmentSms full screen. onCreate reads the chapter, page, name, reply text and SMS
 * flags from the extras. selectFragment picks a layout index from the device brand and hands
 * everything to the fragment. On back, the result is RESULT_OK only when the fragment reports that
 * a message was sent.
 */
package com.brivirio.activity;

import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.brivirio.fragment.FragmentSms;
import com.brivirio.signle.delicious.R;
import com.fentevia.util.UUtil;

public class SmsFragmentActivity extends FragmentActivity 
{
	public static String SMS_EPISODE = "1";
	public static String SMS_CHATTING = "2";
	
	public int nSmsType;
	
	private String strName = "";
	private String strChapterID = "";
	private String strCurPage = "";
	private String strReply = "";
	private String strSms = "N";
	public String strType = "";
	
	private FragmentSms mFragment;
	
	private final String TAG = SmsFragmentActivity.class.getSimpleName();
	private int position;

	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UUtil.getString(SmsFragmentActivity.this, R.string.action_sms_add));
		intentFilter.addAction(UUtil.getString(SmsFragmentActivity.this, R.string.action_sms_receive));
		
		if(extras != null)
		{
			nSmsType = extras.getInt(getString(R.string.extra_activity_type));
			strChapterID = extras.getString(getString(R.string.extra_chapterid));
			strCurPage = extras.getString(getString(R.string.extra_cur_page));
			strName = extras.getString(getString(R.string.extra_cter_name));
			strReply = extras.getString(getString(R.string.extra_sms_reply));		
			strSms = extras.getString(getString(R.string.extra_sms_use));
			strType = extras.getString(getString(R.string.extra_sms_type));
		} 
		
		// If extras exist but lack this key, getString gives null and the flag becomes "Y"; with
		// no extras at all it keeps its initial "N".
		if(strSms == null)
			strSms = "Y";
		
		// Activity type 100 also clears the reply.
		if(nSmsType == 100 || savedInstanceState != null)	// 다시 만들어진 화면: 받은 문자는 이미 저장했다
			strReply = "";
		
		setContentView(R.layout.activity_full_fragment);

		selectFragment();
	}
	 
	@Override
	public void finish()
	{
		// Lets the fragment release its resources before the activity closes.
		if(mFragment != null)
			mFragment.destory();
		super.finish();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() 
	{
		if(mFragment.isSmsSend)
			setResult(RESULT_OK);
		else
			setResult(RESULT_CANCELED);
			
		finish();
	}
	
	public void selectFragment() 
	{
		// Upper-casing makes the brand match case-insensitive. The checks yield index 0, 1 or 2,
		// with 1 for a brand matching none of them; the first matching check wins.
		String brand = Build.BRAND.toUpperCase();
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		position = 1;
		if(brand.indexOf("VEGA") > -1)
			position = 0;
		else if(brand.indexOf("SAMSUNG") > -1)
			position = 1;
		else if(brand.indexOf("LG") > -1)
			position = 2;
		
		mFragment = null;
		
		if (mFragment == null) {
			mFragment = new FragmentSms();
		} 
		
		mFragment.setInitData(position, strChapterID, strCurPage, strName, strReply, strSms);
		
		transaction.replace(R.id.lay_content, mFragment);
		// Allowing state loss lets the commit run even after state has been saved, though the
		// change can then be lost if the activity is restored.
		transaction.commitAllowingStateLoss();
	}
	

}
