/*
 * Entry activity that, only on a fresh start (no saved state, so recreation doesn't repeat it),
 * opens AuthorityActivity for a result, then opens LogoActivity if that returned RESULT_OK.
 */
package com.brivirio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivirio.activity.AuthorityActivity;
import com.brivirio.activity.LogoActivity;
import com.brivirio.signle.delicious.R;

public class MainActivity extends Activity {

	private final int REQUEST_AUTHORITY = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// 권한 안내
		if (savedInstanceState == null) startActivityForResult(new Intent(this, AuthorityActivity.class), REQUEST_AUTHORITY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_AUTHORITY) return;

		if (resultCode == RESULT_OK) startActivity(new Intent(this, LogoActivity.class));
		// Reached for any result of that request, so a cancelled permission screen closes this
		// activity without opening LogoActivity.
		finish();
	}
}
