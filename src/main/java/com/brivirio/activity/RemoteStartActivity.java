/*
 * Entry point for push or link launches. It reads a push id and a start URL, with query parameters
 * from the intent data taking precedence over extras, then forwards only the URL to LogoActivity
 * and closes itself.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.brivirio.signle.delicious.R;

public class RemoteStartActivity extends Activity 
{
	private String strPushID, strLink;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			strPushID = bundle.getString(getString(R.string.extra_push_id));
			strLink	= bundle.getString(getString(R.string.extra_start_url));
		}
		Uri data = getIntent().getData();
		if(data != null)
		{
			// When data is present these replace the extras, even with null if a parameter is
			// missing.
			strPushID = data.getQueryParameter(getString(R.string.extra_push_id));
			strLink		= data.getQueryParameter(getString(R.string.extra_start_url));
		}
		
		setContentView(R.layout.activity_main);
		
		Intent inMain = new Intent(RemoteStartActivity.this, LogoActivity.class);
		inMain.putExtra(getString(R.string.extra_start_url), strLink);
		startActivity(inMain);
		
		finish();
	}
}
