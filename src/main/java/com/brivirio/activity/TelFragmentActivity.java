/*
 * Hosts one call-screen fragment full screen. onCreate reads the type, chapter, page, sound URL
 * and caller name from the extras. selectFragment picks one of three FragmentTelBase subclasses by
 * device brand and passes that data on. finish reports RESULT_OK when the fragment's isCall flag
 * is set.
 */
package com.brivirio.activity;

import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.brivirio.fragment.FragmentTelBase;
import com.brivirio.fragment.FragmentTelLg;
import com.brivirio.fragment.FragmentTelSam;
import com.brivirio.fragment.FragmentTelVega;
import com.brivirio.signle.delicious.R;

public class TelFragmentActivity extends FragmentActivity
{
	public int nTelType = 0;
	
	private String strSound 	= "";
	private String strName = "";
	private String strChapterID = "";
	private String strPageID = "";
	
	private final String TAG	= TelFragmentActivity.class.getSimpleName();
	private FragmentTelBase mFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			nTelType = extras.getInt(getString(R.string.extra_activity_type));
			strChapterID = extras.getString(getString(R.string.extra_chapterid));
			strPageID = extras.getString(getString(R.string.extra_cur_page));	
			strSound = extras.getString(getString(R.string.extra_sound_url));
			strName = extras.getString(getString(R.string.extra_cter_name));
		}

		setContentView(R.layout.activity_full_fragment);

		selectFragment();
	}

	@Override
	public void finish()
	{
		if(mFragment.isCall)
			setResult(RESULT_OK);
		else
			setResult(RESULT_CANCELED);
		
		super.finish();
	}
	
	@Override
	public void onBackPressed() 
	{
		// Back does not close the screen directly; it goes through the fragment's own click
		// handling with a null view.
		if(mFragment != null)
			mFragment.onClick(null);
	}
	
	public void selectFragment()
	{
	    String brand = Build.BRAND.toUpperCase();
		
	    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		
		// Same brand mapping as the SMS screen: 0, 1 or 2 picks a subclass, and 1 is the fallback
		// when nothing matches.
		int position = 1;
		
		if(brand.indexOf("VEGA") > -1)
			position = 0;
		else if(brand.indexOf("SAMSUNG") > -1)
			position = 1;
		else if(brand.indexOf("LG") > -1)
			position = 2;
		
		mFragment = null;
		
		switch (position) 
		{
		case 1:
			if (mFragment == null) {
				mFragment = new FragmentTelSam();
			}
			break;
		case 0:
			if (mFragment == null) {
				mFragment = new FragmentTelVega();
			}
			break;
		case 2:
			if (mFragment == null) {
				mFragment = new FragmentTelLg();
			}
			break;
		}
		
		// Every subclass receives the same data through the shared setInitData of FragmentTelBase.
		mFragment.setInitData(nTelType, strChapterID, strPageID, strName, strSound);
		
		transaction.replace(R.id.lay_content, mFragment);
		transaction.commitAllowingStateLoss();
	}
		

}
