/*
 * Edits the stored nickname. initDisplay loads it from preferences into the text field.
 * onSendClicked runs from the edit button or the keyboard's Done action, saves a changed value and
 * finishes. isRecommend is set only after a save and makes finish return RESULT_OK; every other
 * exit returns RESULT_CANCELED.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivirio.signle.delicious.R;
import com.brivirio.util.Util;
import com.brivirio.view.StrokeTextView;
import com.fentevia.util.UPreferences;

public class NickNameEditActivity extends Activity {

	private final String TAG = NickNameEditActivity.class.getSimpleName();

	private Button bt_edit;
	private EditText et_nickname;
	private Toast mToast = null;

	private String strNickName = "";
	private String strEditNickName = "";

	private boolean isRecommend;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_nickname_edit);

		initDisplay();
	}

	private void initDisplay() {
		strNickName = UPreferences.getString(
				NickNameEditActivity.this,
				getString(R.string.pref_user_nickname));

		StrokeTextView tv_title = findViewById(R.id.tv_title);

		bt_edit = findViewById(R.id.btn_edit);
		et_nickname = findViewById(R.id.et_nickname);

		tv_title.setText(getString(R.string.nickname_edit));

		bt_edit.setText(getString(R.string.display_edit));
		et_nickname.setText(strNickName);
		// Puts the cursor after the loaded text so typing continues at the end.
		et_nickname.setSelection(et_nickname.length());
		et_nickname.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {

					// The null view is fine because onSendClicked never reads its argument.
					onSendClicked(null);
				}
				// Returning false lets the default Done handling, such as closing the keyboard,
				// still run.
				return false;
			}
		});
	}

	@Override
	public void finish() {
		if (isRecommend)
			setResult(RESULT_OK);
		else
			setResult(RESULT_CANCELED);
		overridePendingTransition(0, R.anim.ani_popup_out);
		super.finish();
	}

	public void onFinishClicked(View v) {
		finish();
	}

	public void onSendClicked(View v) {
		boolean isSend = false;

		// Saves only when the text differs from both the last submitted text and the stored
		// nickname. Example: with stored "Ann", submitting "Ann" leaves isSend false and records
		// "Ann" as last submitted; submitting "Bea" saves it and closes the screen.
		if (!strEditNickName.equals(et_nickname.getText().toString())) {
			strEditNickName = et_nickname.getText().toString();

			if (!strNickName.equals(strEditNickName))
				isSend = true;
		}

		if (isSend) {
			UPreferences.setString(
					NickNameEditActivity.this,
					getString(R.string.pref_user_nickname),
					strEditNickName);

			showToast(getString(R.string.toast_nickname_edit_success));

			isRecommend = true;
			finish();
		}

	}

	private void showToast(String strMsg) {
		if (mToast != null)
			mToast.cancel();
		mToast = Util
				.showCustomToast(NickNameEditActivity.this, strMsg,
						Toast.LENGTH_SHORT, false);
		if (mToast != null)
			mToast.show();
	}
}
