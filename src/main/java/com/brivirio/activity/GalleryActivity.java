/*
 * Shows a grid of ending images after first making sure each one is on disk. onCreate gets the
 * image names from Util.getEndingImage and calls startBookdown. startBookdown builds download
 * URLs, keeps only the files not yet saved, and either downloads them behind a progress dialog or
 * goes straight to initLayout. Tapping an image opens GalleryViewActivity when a per-image
 * preference flag is set; otherwise a toast is shown.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.brivirio.adapter.GalleryListAdapter;
import com.brivirio.retrofit.down.DownLoadData;
import com.brivirio.retrofit.down.FileDownLoad;
import com.brivirio.signle.delicious.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.brivirio.view.UDialog;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class GalleryActivity extends Activity {
	private List<String> 		mList;
	private UDialog 			mUDialog;
	private GridView 			gv_gallery;
	private Toast				mToast;
	private GalleryListAdapter 	mGalleryListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.activity_gallery);
		
		mList 	 = Util.getEndingImage(this);
		mUDialog = new UDialog(this, true);
		
		startBookdown();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels a pending toast so it doesn't stay on screen after the activity is destroyed.
		if(mToast != null)
			mToast.cancel();
	}
	
	private void initLayout(){
		gv_gallery = findViewById(R.id.gv_gallery);
		gv_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The key is the pref_event_img string followed by the image name. Images without
				// a true flag are not opened and only show the toast.
				if(UPreferences.getBoolean(GalleryActivity.this, getString(R.string.pref_event_img)+mList.get(position), false)){
					Intent intent = new Intent(GalleryActivity.this, GalleryViewActivity.class);
					intent.putExtra(UUtil.getString(GalleryActivity.this, R.string.extra_gallery_name), mList.get(position));
					startActivity(intent);
				}else
					showToast();
			}
		});
		
		mGalleryListAdapter = new GalleryListAdapter(this, mList);
		gv_gallery.setAdapter(mGalleryListAdapter);
	}
	
	/**
	 * 다운로드 시작
	 */
	public void startBookdown(){
		// A Hashtable, so a key added more than once is kept as a single entry.
		Hashtable<String, String>downList = new Hashtable<String, String>();
		String url = UDefine.SERVER_URL() + getString(R.string.url_down, "9175");
		String shared = UDefine.SERVER_URL() + getString(R.string.url_shared);
		for(int i=0; i<mList.size(); i++){
			String str = mList.get(i);
			// Empty names are skipped, so no URL is built for them.
			if(TextUtils.isEmpty(str)) continue;
			
			Util.setDownList(this, downList, url, shared, str);
		}
		
		Enumeration<String> e = downList.keys();
		ArrayList<DownLoadData> mDownList = new ArrayList<DownLoadData>();
		try{
			// Runs downList.size() times and takes one key per pass, so each key is visited once.
			for(int i=0; i < downList.size(); i++){
				String strurl="";
				DownLoadData downloadata = new DownLoadData();
				strurl = e.nextElement();
				// The save name is the text after the last slash; for example, a URL ending in
				// /abc.png saves as abc.png.
				downloadata.strSaveFileName =strurl.substring(strurl.lastIndexOf("/")+1, strurl.length());
				
				if(UDefine.isSharedFile(downloadata.strSaveFileName)){
					downloadata.strSavePath = UDefine.SHARED_PATH(this);
				}else{
					downloadata.strSavePath = UDefine.RES_PATH(this);
				}
				downloadata.strUrl = strurl;
				
				// Files that already exist are skipped, so only missing files are downloaded.
				if(!new File(downloadata.strSavePath, downloadata.strSaveFileName).exists())
					mDownList.add(downloadata);
			}
		}catch(Exception ex){}
		
		int nTotal = mDownList.size();
		if (nTotal > 0) {
			mUDialog.setTitle(getString(R.string.dialog_progress_title));
			mUDialog.setProgress(getString(R.string.dialog_progress_text),
					getString(R.string.dialog_progress_help), 0, nTotal);
			mUDialog.setButton(UDialog.BUTTON_COUNT_ZERO);
			// The progress dialog can't be dismissed while the download runs.
			mUDialog.setCancelable(false);
			mUDialog.showDialog();
			new FileDownLoad(GalleryActivity.this, 0, mDownList, new FileDownLoad.OnDownloadTaskListener() {

				@Override
				public void onDownloadcompleted() {
					// Leaves the dialog alone once the activity is finishing.
					if(!isFinishing())
						mUDialog.cancel();
					
					// initLayout is posted to the main looper because it touches views.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
	        			@Override
	        			public void run() {
	        				initLayout();
	        			}
	        		});
				}

				@Override
				public void onDownloadSize(int pos, int size) {}

				@Override
				public void onDownloadCount(int pos, int nTaskCount) {
					// Shows pos + 1, so pos 0 displays as 1 of nTotal.
					mUDialog.setProgress(pos + 1);
				}

				@Override
				public void onDownloadError(int pos, int nTaskCount) {}

				@Override
				public void onDownloadCancel(int pos) {}
			});
		}else
			initLayout();
	}
	
	/**
	 * 토스트를 보여준다.
	 */
	private void showToast(){
		// Cancels the previous toast so repeated taps don't stack toasts.
		if(mToast != null)
			mToast.cancel();
		
		mToast = Util.showCustomToast(this, getString(R.string.toast_picture_close), Toast.LENGTH_SHORT);
		if(mToast != null)
			mToast.show();
	}
	
	public void onFinishClicked(View view){
		finish();
	}
}
