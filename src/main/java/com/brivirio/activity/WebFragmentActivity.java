/*
 * Hosts a single FragmentWebViewer that loads a start URL taken from the launching intent.
 * onCreate adds an encoded device value to that URL, saves the result to preferences, and then
 * builds the fragment through selectFragment. Both finish and back handling give the fragment the
 * first say before the activity closes.
 */
package com.brivirio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivirio.fragment.FragmentWebViewer;
import com.brivirio.signle.delicious.R;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;

public class WebFragmentActivity extends FragmentActivity{
	private final String TAG = WebFragmentActivity.class.getSimpleName();

	private String strStart = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// If no extras arrive, strStart keeps its empty default and the fragment is created
		// without a start URL.
		if(extras != null) {
			strStart = extras.getString(getString(R.string.extra_start_url));

			// finish() only schedules closing, so onCreate still continues: the empty URL is saved
			// and the layout and fragment below are still created.
			if(TextUtils.isEmpty(strStart))
				finish();
			else {
				// The parameter is added only once, and its separator depends on whether a query
				// already exists. For example, "page" becomes "page?device_enc=…" while "page?a=1"
				// becomes "page?a=1&device_enc=…".
				if (strStart.indexOf("device_enc") == -1) {
					if (strStart.indexOf("?") == -1)
						strStart += "?device_enc=" + UUtil.urlEncode(UPreferences.getString(WebFragmentActivity.this, getString(R.string.pref_deviceid_enc)));
					else
						strStart += "&device_enc=" + UUtil.urlEncode(UPreferences.getString(WebFragmentActivity.this, getString(R.string.pref_deviceid_enc)));
				}
			}

			UPreferences.setString(WebFragmentActivity.this, getString(R.string.pref_start_web_url), strStart);
		}

		setContentView(R.layout.activity_popup_guide);

		selectFragment(0);
	}

	@Override
	public void finish() {
		// The fragment is told to finish first. The popup-out exit animation is applied after
		// super.finish so that it replaces the default transition.
		if(mFragmentPlayer != null) {
			mFragmentPlayer.finish();
		}

		super.finish();

		overridePendingTransition(0, R.anim.ani_popup_out);
	}

	@Override
	public void onBackPressed() {
		// The fragment gets the first chance: when isBackUrl returns true, the press is consumed
		// and the activity stays open.
		if(mFragmentPlayer == null || !mFragmentPlayer.isBackUrl())
			super.onBackPressed();
	}

	public void onFinishClicked(View v) {
		finish();
	}

	public void onBackClicked(View v) {
		onBackPressed();
	}

	public void onEmptyClicked(View v)
	{

	}

	private FragmentWebViewer mFragmentPlayer;
	/**
	 * Only position 0 is handled; any other value commits an empty transaction and leaves
	 * mFragmentPlayer null.
	 */
	public void selectFragment(int nPos) {
		FragmentManager fm = getSupportFragmentManager();
    	FragmentTransaction ft = fm.beginTransaction();
    	mFragmentPlayer = null;
		if(nPos == 0)
		{
			if(mFragmentPlayer == null) {
				mFragmentPlayer = new FragmentWebViewer();

				if(!TextUtils.isEmpty(strStart))
					mFragmentPlayer.startUrl(strStart);
			}
			ft.replace(R.id.lay_content, mFragmentPlayer);
		}

		// Allowing state loss avoids an exception if this runs after the state was saved, but the
		// replacement may then not survive a restore.
		ft.commitAllowingStateLoss();
	}
}
