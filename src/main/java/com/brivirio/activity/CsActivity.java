/*
 * A contact form with name, phone, email, message and an optional photo, whose buttons are routed
 * by view tag to close, pick a photo or send. Choosing a photo goes through the shared dialog to
 * either the camera (request 900, then a crop as 902) or a gallery pick (901). Both write
 * cs_thumb.jpg in the SD path, which is shown once the result is OK. Sending passes the fields and
 * the photo flag to ChatBookClass, and onCallResult decodes the reply and picks a result dialog.
 * nDialogType records which dialog is open so onClick can act on its buttons.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.brivirio.retrofit.ChatBookClass;
import com.brivirio.signle.delicious.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.brivirio.view.UDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fentevia.util.UFile;
import com.fentevia.util.UJson;
import com.fentevia.util.UUtil;

import java.io.File;

import org.json.JSONObject;

public class CsActivity extends Activity implements UDialog.UDialogClickListener{
	private final String TAG = CsActivity.class.getSimpleName();
	
	private EditText et_name,et_phone,et_email,et_text;
	private ImageView iv_photo;
	/**
	 * isSend is set on a "success" reply; isImageAdd tells sendCs a photo is attached and is set
	 * after a successful gallery or crop result.
	 */
	private boolean isSend,isImageAdd;
	
	private ChatBookClass mClass;
	private UDialog mUDialog;
	
	// 다이얼로그용 상수
	private final int DIALOG_TIMEOUT = 1;
	private final int DIALOG_DATA_ERROR = 2;
	private final int DIALOG_DISCONNECT = 3;
	private final int DIALOG_CHOICE = 7;
	private final int DIALOG_OK = 8;
	private final int DIALOG_ERROR = 9;
	/**
	 * Holds the code of the last dialog shown; the codes are compared only within this class, and
	 * DIALOG_DATA_ERROR and DIALOG_ERROR share one message.
	 */
	private int nDialogType;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cs);
		
		mClass = new ChatBookClass(this); 
		mUDialog = new UDialog(this, true);
		mUDialog.setUDialogClickListener(this);
		
		et_name = findViewById(R.id.et_name);
		et_phone = findViewById(R.id.et_phone);
		et_email = findViewById(R.id.et_email);
		et_text = findViewById(R.id.et_text);
		
		iv_photo = findViewById(R.id.iv_photo);
		// The placeholder icon stays until a photo is chosen, and it comes back whenever the photo
		// is cleared.
		iv_photo.setImageResource(R.drawable.ic_add_box_black_24dp);
		
		
	}
	/**
	 * 다이얼로그 페이지 세팅
	 * @param nType
	 */
	private void showUDialog(int nType){
		// Shows nothing while the dialog is absent, leaving nDialogType unchanged.
		if(mUDialog==null){return;}
		nDialogType = nType;
		String title = getString(R.string.dialog_noti);
		mUDialog.setCancel(true);
		switch(nDialogType){
		case DIALOG_TIMEOUT:
			mUDialog.setText(getString(R.string.dialog_timeout));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			break;
		case DIALOG_DATA_ERROR:
		case DIALOG_ERROR:
			mUDialog.setText(getString(R.string.dialog_data_load_error));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			break;
		case DIALOG_DISCONNECT:
			mUDialog.setText(getString(R.string.dialog_disconnect));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			break;
		// The choice dialog has no text and two buttons; onClick treats YES as the camera and NO
		// as the gallery.
		case DIALOG_CHOICE:
			mUDialog.setText("");
			mUDialog.setButton(getString(R.string.btn_camera), getString(R.string.btn_gallery));
			break;
		case DIALOG_OK:
			mUDialog.setText(getString(R.string.dialog_cs_ok));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			break;
		}
		mUDialog.setTitle(title);
		mUDialog.showDialog();
	}
	
	/**
	 * 문의 실행메서드 
	 */
	private void sendCs(){
		// Field text is read at send time, and the reply arrives through the listener in
		// onCallResult.
		mClass.sendCs(isImageAdd, et_name.getText().toString(), 
				et_phone.getText().toString(), 
				et_email.getText().toString(), 
				et_text.getText().toString(),new ChatBookClass.onComlpetedListener() {
					@Override
					public void onComplete(byte[] b) {
						onCallResult(b);
					}
				});
	}
	
	public void onCallResult(byte[] b) {
		String result = null;
		if(b!=null){
			// The reply is first taken as plain text. If it decodes as Base64, the decrypted bytes
			// replace it. Any failure there is ignored, so a plain JSON reply still gets parsed.
			result = new String(b);
			try{
				byte[] temp = Base64.decode(b, Base64.DEFAULT);
				if(temp!=null){
					result = new String(Util.getByteDecrypt(temp));
				}
			}catch(Exception e){}
			JSONObject json = null;
			try {
				// Only "state":"success" counts as sent. Another state, a missing one (default
				// empty) or unparsable text gives DIALOG_ERROR, and a null reply gives
				// DIALOG_DATA_ERROR.
				json = new JSONObject(result);
				result = UJson.getString(json, "state", "");
				if(result.equals("success")){
					isSend = true;
					showUDialog(DIALOG_OK);
				}else{
					showUDialog(DIALOG_ERROR);
				}
			}catch(Exception e){
				showUDialog(DIALOG_ERROR);
			}
		}else{
			showUDialog(DIALOG_DATA_ERROR);
		}
	}
	
	@Override
	public void finish() {
		isSend = true;
		if(isSend){
			setResult(RESULT_OK);
		}else{
			setResult(RESULT_CANCELED);
		}
		super.finish();
		// Closes with the popup-out animation and no entering animation.
		overridePendingTransition(0, R.anim.ani_popup_out);
	}
	
	public void onClicked(View v){
		// Each view routed here needs a String tag; without one, tag is null and the equals call
		// throws.
		String tag = (String)v.getTag();
		if(tag.equals("FINISH")){
			finish();
		}else if(tag.equals("IMAGE")){
			// The old thumbnail is deleted and the placeholder restored before asking camera or
			// gallery, so a new choice never shows the earlier file.
			UFile.deleteFile(new File(UDefine.SD_PATH(this)+"cs_thumb.jpg"));
			iv_photo.setImageResource(R.drawable.ic_add_box_black_24dp);
			showUDialog(DIALOG_CHOICE);
		}else if(tag.equals("SEND")){
			// The message is checked before the email; name and phone may stay empty.
			if(TextUtils.isEmpty(et_text.getText().toString())){
				Util.showToast(this, R.string.cs_contents_toast);
			}else if(TextUtils.isEmpty(et_email.getText().toString())){
				Util.showToast(this, R.string.cs_email_toast);
			}else{
				sendCs();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 901 (gallery pick) and 902 (crop) both leave the photo in cs_thumb.jpg. It is loaded
		// with caches off so a replaced file with the same name shows fresh.
		if(requestCode==901||requestCode==902){
			if(resultCode==RESULT_OK){
				Glide.with(this).load(UDefine.SD_PATH(this)+"cs_thumb.jpg").diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).dontAnimate().into(iv_photo);
				isImageAdd=true;
			}
		}else if(requestCode==900){
			if(resultCode==RESULT_OK){
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.putExtra("crop", "true");
		        intent.putExtra("scale", true);
				// From Android N, file URIs cannot be handed to other apps, so a FileProvider
				// content URI with read and write grants is used; older versions take the file URI
				// from UFile.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		            Uri contentUri = null;
		        	File file = new File(UDefine.SD_PATH(this), "cs_thumb.jpg");
		        	contentUri = FileProvider.getUriForFile(this, "com.brivirio.single.yandereamatsuka.provider", file);
		        	intent.putExtra("output", contentUri);
		        	intent.setDataAndType(contentUri, "image/*");
		        	
		        }else{
					intent.setDataAndType(UFile.getFileUri(UDefine.SD_PATH(this), "cs_thumb.jpg"), "image/*");
					intent.putExtra("output", UFile.getFileUri(UDefine.SD_PATH(this), "cs_thumb.jpg"));
		        }
				
		        startActivityForResult(intent, 902);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(UDialog view, int result) {
		// Only DIALOG_OK acts on the OK button, closing the screen after a successful send; the
		// other codes do nothing here.
		if(result==UDialog.BUTTON_OK){
			switch (nDialogType) {
			case DIALOG_TIMEOUT:
				break;
			case DIALOG_DATA_ERROR:
				break;
			case DIALOG_DISCONNECT:
				break;
			case DIALOG_OK:
				finish();
				break;
			}
		}else if(result==UDialog.BUTTON_YES){
			if(nDialogType == DIALOG_CHOICE){
				// The camera opens only when the SD card is mounted, writing its JPEG to
				// cs_thumb.jpg.
				if (UUtil.isSdCardMounted()) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
					
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			            Uri contentUri = null;
			        	File file = new File(UDefine.SD_PATH(this), "cs_thumb.jpg");
			        	contentUri = FileProvider.getUriForFile(this, "com.brivirio.single.yandereamatsuka.provider", file);
			        	intent.putExtra("output", contentUri);
			        }else{
			        	intent.putExtra("output", UFile.getFileUri(UDefine.SD_PATH(this), "cs_thumb.jpg"));
			        }
					startActivityForResult(intent, 900);
				}
			}
		}else if(result==UDialog.BUTTON_NO){
			if(nDialogType == DIALOG_CHOICE){
				if (UUtil.isSdCardMounted()) {
					// The gallery pick asks for a crop into cs_thumb.jpg through a file URI on all
					// versions, and its result returns as 901.
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("output", UFile.getFileUri(UDefine.SD_PATH(this), "cs_thumb.jpg"));
					intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
					startActivityForResult(intent, 901); 
				}
			}
		}
	}
}
