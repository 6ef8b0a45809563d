/*
 * Shows the account screen: device id, nickname, optional gacha rows, and actions for copying the
 * id, editing the nickname, opening policy pages, resetting the account and leaving. Reset and
 * leave run in a fixed order. A confirmation dialog comes first, then sendLeave posts request 8
 * through SingleClass. onCallResult decodes the reply, wipes local files and preferences on
 * success, and opens a completion dialog whose OK button sets isFinish and isRestart before
 * calling finish. nDialogType tells the shared onClick callback which dialog is open, and finish
 * turns the two flags into the result handed back to the caller.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.brivirio.retrofit.SingleClass;
import com.brivirio.signle.delicious.R;
import com.brivirio.util.Util;
import com.brivirio.view.UDialog;
import com.fentevia.util.UFile;
import com.fentevia.util.UJson;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;

import java.io.File;

import org.json.JSONObject;

public class MyInfoActivity extends Activity implements UDialog.UDialogClickListener
{
	private SingleClass mClass;
		
	/**
	 * Set by showUDialog and read by onClick, so a button result is always matched to the dialog
	 * most recently shown.
	 */
	private int nDialogType;
	private final int DIALOG_INIT = 1;
	private final int DIALOG_LEAVE = 2;
	private final int DIALOG_INIT_COMPLETED = 3;
	private final int DIALOG_LEAVE_COMPLETED = 4;
	private UDialog mUDialog;
	
	private Toast mToast;
	private TextView tvDeviceidCopy;
	/**
	 * Both stay false until a completion dialog's OK is pressed; finish reads them to decide the
	 * result.
	 */
	private boolean isRestart, isFinish;
	
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mClass = new SingleClass(this);
		mUDialog = new UDialog(this, true);
		mUDialog.setUDialogClickListener(this);
		
		setContentView (R.layout.activity_myinfo);
		
		initLayout ();
		// Syncs the copy hint with the current clipboard before the screen appears; passing false
		// only toggles visibility and never writes to the clipboard.
		setClipBoard(false);
	}
	
	@Override
	protected void onResume()
	{
		// Re-read on every resume so a nickname saved in NickNameEditActivity shows on return; an
		// empty or missing value leaves the current text as it is.
		String strNickname = UPreferences.getString(this, getString(R.string.pref_user_nickname));
		if(!TextUtils.isEmpty(strNickname))
		{
			((TextView)findViewById(R.id.tv_nickname)).setText(strNickname);
		}
		
		setClipBoard(false);
		super.onResume();
	}
	
	@Override
	public void finish()
	{
		// Worked results: reset completed gives RESULT_OK with RESTART true, leave completed gives
		// RESULT_OK with RESTART false, and any other exit (back key, close button) gives
		// RESULT_CANCELED with no intent data.
		if(isFinish)
		{
			Intent intent = new Intent();
			intent.putExtra("RESTART", isRestart);
			setResult(RESULT_OK, intent);
		}
		else
			setResult(RESULT_CANCELED);
		
		// Cancel a pending toast so it does not stay over the next screen.
		if(mToast != null)
			mToast.cancel();
		super.finish();
	}
	
	private void showUDialog(int nType)
	{
		// Confirmation dialogs can be dismissed. The two completion dialogs set this false so the
		// only way out is OK, which is what finishes the activity.
		boolean isCancel = true;
		nDialogType = nType;
		
		switch (nDialogType)
		{
			case DIALOG_INIT:
				mUDialog.setText(getString(R.string.dialog_account_reset));
				mUDialog.setButton(getString(R.string.dialog_btn_cencel), getString(R.string.dialog_btn_reset));
				mUDialog.setTitle(getString(R.string.account_reset));
				break;
			case DIALOG_LEAVE:
				mUDialog.setText(getString(R.string.dialog_account_leave_help));
				mUDialog.setButton(getString(R.string.dialog_btn_cencel), getString(R.string.dialog_btn_leave));
				mUDialog.setTitle(getString(R.string.dialog_btn_leave));
				break;
			case DIALOG_INIT_COMPLETED:
				isCancel = false;
				mUDialog.setText(getString(R.string.dialog_account_reset_restart));
				mUDialog.setButton(getString(R.string.dialog_btn_ok));
				mUDialog.setTitle(getString(R.string.dialog_reset_completed));
				break;
			case DIALOG_LEAVE_COMPLETED:
				isCancel = false;
				mUDialog.setText(getString(R.string.dialog_account_leave_completed));
				mUDialog.setButton(getString(R.string.dialog_btn_ok));
				mUDialog.setTitle(getString(R.string.dialog_leave_completed));
				break;
		}
		mUDialog.setCancel(isCancel);
		mUDialog.showDialog();
	}
	
	private void initLayout()
	{
		tvDeviceidCopy = findViewById(R.id.tv_deviceid_copy);
		
		((TextView)findViewById(R.id.tv_deviceid)).setText(UUtil.getDevicesUUID(this));
		
		// The nickname row depends on the girl_name resource being non-empty, while both gacha
		// rows follow the stored gacha flag, which defaults to hidden.
		boolean isGacha = UPreferences.getBoolean(this, getString(R.string.pref_gacha), false);
		String strNickname = getString(R.string.girl_name);
		findViewById(R.id.lay_nickname).setVisibility(TextUtils.isEmpty(strNickname) ? View.GONE : View.VISIBLE);
		findViewById(R.id.lay_gacha).setVisibility(isGacha ? View.VISIBLE : View.GONE);
		findViewById(R.id.rl_gacha_point).setVisibility(isGacha ? View.VISIBLE : View.GONE);	
		
	}
	
	private void goWeb(String strUrl)
	{
		// The app name is appended after a literal '?', so the URL passed in must not already
		// carry a query string.
		goWebView(strUrl+"?appname="+getString(R.string.app_name));
	}
	
	private void goWebView(String strUrl)
	{
		Intent mIntent;
		mIntent = new Intent(MyInfoActivity.this, WebFragmentActivity.class);
		mIntent.putExtra(getString(R.string.extra_start_url), strUrl);
		startActivity(mIntent);
		overridePendingTransition(R.anim.ani_popup_in, 0);
	}
	
	// nType: 0 = account reset, 1 = leave
	private void sendLeave(int nType)
	{
		// The body joins the device UUID, the type and a fixed app field with colons; a leave
		// request puts 1 in the middle field. The reply goes to onCallResult with the same code 8,
		// which selects its handling branch.
		String body = UUtil.getDevicesUUID(this) + ":" + nType + ":YOUR_APP_ID";
		mClass.sendBasic(8, body, new SingleClass.onComlpetedListener() {
			@Override
			public void onComplete(byte[] bytes)
			{
				onCallResult (8, bytes);
			}
		});
	}
	
	private void showToast(String strMsg)
	{
		// Messages replace each other instead of queueing, because the earlier toast is cancelled
		// first; the null check covers Util.showCustomToast returning no toast.
		if(mToast != null)
			mToast.cancel();
		mToast = Util.showCustomToast(MyInfoActivity.this, strMsg, Toast.LENGTH_SHORT, false);
		if(mToast != null)
			mToast.show();
	}
	
	private void setClipBoard(boolean isClick)
	{	
		ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
		
		String clip = "";
		// Only plain-text clips count. With an empty clipboard or another MIME type, clip stays ""
		// and never matches the device id, so the hint shows.
		if (clipboard.hasPrimaryClip()) 
		{
            ClipDescription description = clipboard.getPrimaryClipDescription();
            if (description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
            	clip = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
		}
		
		String strDeviceId = "";
		strDeviceId = UUtil.getDevicesUUID(this);
		
		if(isClick)
		{
			// Copying is skipped when the clipboard already holds the id, so repeated taps neither
			// rewrite the clip nor repeat the toast.
			if(!clip.equals(strDeviceId))
			{
				ClipData clipS = ClipData.newPlainText("CMS", strDeviceId);
				clipboard.setPrimaryClip(clipS);
				showToast(getString(R.string.device_id_copy_completed));
				tvDeviceidCopy.setVisibility(View.GONE);
			}
		}
		else
		{
			// Because this runs from both onCreate and onResume, it picks up clipboard changes
			// made in other apps while this screen was hidden.
			tvDeviceidCopy.setVisibility(clip.equals(strDeviceId) ? View.GONE : View.VISIBLE);
		}
	}
	
	
	public void onDeviceIdClicked (View v)
	{
		setClipBoard(true);
	}
	
	public void onNickNameClicked (View v)
	{
		Intent inNickEdit = new Intent(this, NickNameEditActivity.class);
		startActivity(inNickEdit);
	}

	public void onInitClicked (View v)
	{
		showUDialog(DIALOG_INIT);
	}
	
	public void onLeaveClicked (View v)
	{
		showUDialog(DIALOG_LEAVE);
	}
	
	public void onServiceClicked (View v)
	{
		String strUrl = "http://webtoon-app.example/love/privacy/";
		goWeb(strUrl);
	}
	
	public void onAgeementClicked (View v)
	{
		String strUrl = "http://webtoon-app.example/love/privacy/personal_policy.php";
		goWeb(strUrl);
	}
	
	public void onGachaLogClicked(View v)
	{
		Intent intent = new Intent(MyInfoActivity.this, GachaLogActivity.class);
		intent.putExtra(getString(R.string.extra_gacha_log), true);
		startActivity(intent);
	}
	public void onGachaPointLogClicked(View v)
	{
		Intent intent = new Intent(MyInfoActivity.this, GachaLogActivity.class);
		intent.putExtra(getString(R.string.extra_gacha_log), false);
		startActivity(intent);
	}
	
	public void onFinishClicked (View v)
	{
		finish();
	}

	@Override
	public void onClick(UDialog view, int nResult)
	{
		// On the two confirmation dialogs, BUTTON_NO starts the request: DIALOG_INIT sends type 0
		// and DIALOG_LEAVE sends type 1. On the two completion dialogs, BUTTON_OK sets the finish
		// flags. Any other pairing does nothing.
		if(nResult == UDialog.BUTTON_NO)
		{
			switch (nDialogType)
			{
				case DIALOG_INIT:
					sendLeave(0);
					break;
				case DIALOG_LEAVE:
					sendLeave(1);
					break;
			}
		}
		else if(nResult == UDialog.BUTTON_OK)
		{
			switch (nDialogType)
			{
				case DIALOG_INIT_COMPLETED:
					isFinish = true;
					isRestart = true;
					finish();
					break;
				case DIALOG_LEAVE_COMPLETED:
					isFinish = true;
					finish();
					break;
			}
		}
	}
	
	public void onCallResult(int nType, byte [] arrBytes)
	{
		String strResult = null;
		// A null reply goes straight to the generic failure toast.
		if (arrBytes != null)
		{
			// If Base64 decoding or decryption throws, the empty catch keeps this raw text, so a
			// plain JSON reply is still parsed.
			strResult = new String (arrBytes);
			try
			{
				byte[] arrResult = null; 
				arrResult = Base64.decode(arrBytes, Base64.DEFAULT);
				if (arrResult != null)
					strResult = new String(Util.getByteDecrypt(arrResult));
				
			} catch(Exception e){}
			
			try 
			{
				// A JSON parse failure lands in the outer catch and shows the generic failure
				// toast; an nType other than 8 parses but does nothing.
				JSONObject jsonResult = new JSONObject (strResult);
				switch (nType)
				{
					case 8:
					try
					{
						String state ="";
						int nLeaveType = 0;
						// Missing keys default to state "error" and type 0, so an incomplete reply
						// is handled as a failed account reset.
						state 	 = UJson.getString(jsonResult, "state", "error");
						nLeaveType 	 = UJson.getInt(jsonResult, "type", 0);
						if(state.equals("success"))
						{
							// On success the external files directory is deleted only when storage
							// is mounted, then all preferences are cleared, and only then does the
							// completion dialog open.
							if (UFile.isMounted()) 
							{
								File file = new File(getExternalFilesDir(null).getPath());
								UFile.deleteFile(file);
							}
							
							UPreferences.clear(MyInfoActivity.this);
							
							// The type in the reply picks the dialog: 1 opens
							// DIALOG_LEAVE_COMPLETED, and any other value opens
							// DIALOG_INIT_COMPLETED, whose OK later asks the caller to restart.
							if(nLeaveType == 1)
								showUDialog(DIALOG_LEAVE_COMPLETED);
							else
								showUDialog(DIALOG_INIT_COMPLETED);
						}
						else
						{
							if(nLeaveType == 1)
								showToast(getString(R.string.toast_leave_fail));
							else
								showToast(getString(R.string.toast_reset_fail));
						}
					}
					catch (Exception e)
					{	
						showToast(getString(R.string.toast_fail));
					}
					break;
				}
			}
			catch (Exception e)
			{
				showToast(getString(R.string.toast_fail));
			}
		}
		else
		{
			showToast(getString(R.string.toast_fail));
		}
	}
}
