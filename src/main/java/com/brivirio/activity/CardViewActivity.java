/*
 * Shows a single card passed in the launching intent: a title with its use count, scrollable text,
 * an image, an optional sound and a horizontal row of links. onCreate checks the extras and the
 * card and wires the views, then hands off to imgDownload. imgDownload checks whether the card's
 * media is already in the gacha folder. If it is not, it downloads it behind a progress dialog and
 * only then runs initCard on the main thread. initCard shows the decrypted image, plays the sound
 * and builds the link list, and onChangeClicked switches the requested orientation and the padded
 * help layout together.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.MyApplication;
import com.brivirio.adapter.LinkListAdapter;
import com.brivirio.data.CardData;
import com.brivirio.data.CardLinkData;
import com.brivirio.retrofit.down.DownLoadData;
import com.brivirio.retrofit.down.FileDownLoad;
import com.brivirio.signle.delicious.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.UMediaPlayer;
import com.brivirio.util.Util;
import com.brivirio.view.UDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fentevia.util.UUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CardViewActivity extends Activity{
	private final String TAG = CardViewActivity.class.getSimpleName();
	
	/**
	 * Card read from the intent extra; every later method relies on it, because onCreate finishes
	 * the activity when it is absent.
	 */
	private CardData mCardData;
	private ImageView iv_card;
	private TextView tv_title,tv_text;
	private RecyclerView rv_link;
	private RelativeLayout lay_help;
	
	private LinkListAdapter mLinkListAdapter;

	private LinearLayoutManager mLinearLayoutManager;
	
	private RequestManager mGlide;
	private UDialog mUDialog;
	private UMediaPlayer mUMediaPlayer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mGlide = Glide.with(this);
		
		Bundle mBundle = getIntent().getExtras();
		// With no extras there is no card, so the activity closes before the player and dialog
		// exist; the null checks in onResume, onPause and onDestroy cover this early exit.
		if(mBundle==null){
			finish();
			return;
		}
		mUMediaPlayer = new UMediaPlayer(this);
		mUDialog = new UDialog(this, true);
		
		// The extra key comes from a string resource, so the sender must put the card under the
		// same resource key.
		mCardData = (CardData) getIntent().getSerializableExtra(getString(R.string.extra_gacha_info));
		
		setContentView(R.layout.activity_card_view);
		
		// The layout is already set, but a missing card only shows a toast and closes.
		if(mCardData==null){
			Util.showToast(this, "가챠는 준비중입니다.");
			finish();
			return;
		}
		
		lay_help = findViewById(R.id.lay_help);
		iv_card = findViewById(R.id.iv_card);
		tv_title = findViewById(R.id.tv_title);
		tv_text = findViewById(R.id.tv_text);
		
		mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		
		rv_link = findViewById(R.id.rv_link);
		rv_link.setLayoutManager(mLinearLayoutManager);
		rv_link.setHasFixedSize(true);
	
		tv_text.setMovementMethod(new ScrollingMovementMethod());
		
		// 링크정보 여부에 따라 리사이클러뷰 Visibility
		if(mCardData.mLinkData!=null && mCardData.mLinkData.size()>0){
			rv_link.setVisibility(View.VISIBLE);
		}else{
			rv_link.setVisibility(View.GONE);
		}
		
		// Built as HTML so the count renders two size steps smaller than the title, e.g. title
		// "Fire" with count 3 shows "Fire (X3)".
		tv_title.setText(UUtil.fromHtml(mCardData.strTitle+" <small><small>(X"+mCardData.nUse_Count+")</small></small>"));
		tv_text.setText(mCardData.strText);
		
		// Image, sound and links are filled in only once imgDownload reaches initCard, either at
		// once or after a download.
		imgDownload();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The player is null after an early exit from onCreate or after onDestroy.
		if(mUMediaPlayer!=null){
			mUMediaPlayer.restart();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mUMediaPlayer!=null){
			mUMediaPlayer.pause();
		}
	}

	@Override
	protected void onDestroy() {
		if(mUDialog!=null){
			mUDialog.cancel();
		}
		
		// Stopped before it is destroyed, then the reference is cleared so later lifecycle
		// callbacks skip it.
		if(mUMediaPlayer!=null){
			mUMediaPlayer.stop();
			mUMediaPlayer.destory();
			mUMediaPlayer = null;
		}
		super.onDestroy();
	}

	private void initCard() {
		// initCard may run from a posted callback after a download, when the activity is already
		// closing.
		if(isFinishing()){return;}
		// 이미지 처리
		final byte[] imgData = Util.getDecryptionImageData(this, UDefine.GACHA_PATH(this), Util.getHashCode(mCardData.strImage));
		// The load is posted 10 ms later on the image view, with memory and disk caching off so
		// Glide keeps no copy of the bytes.
		iv_card.postDelayed(new Runnable() {
			@Override
			public void run() {
				mGlide.load(imgData).dontAnimate().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(iv_card);
			}
		}, 10);
		
		// Sound plays only when the card names one and its hashed file exists in the gacha folder.
		if(!TextUtils.isEmpty(mCardData.strSound)&&new File(UDefine.GACHA_PATH(this),Util.getHashCode(mCardData.strSound)).exists()){
			// When the app's sound setting is 0, a toast appears and adjustStreamVolume with
			// direction 0 only shows the system volume panel without changing the level.
			if(MyApplication.getInstance().getSoundValue(this)==0){
				Util.showToast(this, R.string.toast_sound_mute);
				AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC,0,AudioManager.FLAG_SHOW_UI);
			}
			
			// The path is joined by plain concatenation, unlike the File(parent, child) check
			// above, so it names the same file only when GACHA_PATH ends with a separator.
			mUMediaPlayer.play(UDefine.GACHA_PATH(this)+Util.getHashCode(mCardData.strSound), false);
		}
		setLinkAdapter();
		// The card opens in layout state 1, with a padded image and the help layer shown.
		setUiOrientation(1);
	}
	private void setLinkAdapter() {
		mLinkListAdapter = new LinkListAdapter(this, mCardData);
		mLinkListAdapter.setOnItemClickListener(new LinkListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				CardLinkData mLinkData = (CardLinkData) mLinkListAdapter.getItem(position);
				// 카드 보유수가 부족하다면?
				if(mCardData.nUse_Count < mLinkData.nOpenCount){
					Util.showToast(CardViewActivity.this, "가챠 갯수가 부족합니다.\n가챠뽑기로 획득하세요!!!");
				}else{
					Intent intent = new Intent(CardViewActivity.this, ViewerActivity.class);
					intent.putExtra(getString(R.string.extra_chapterid), mLinkData.strLinkNo);
			        startActivity(intent);
				}
			}
		});
		rv_link.setAdapter(mLinkListAdapter);
	}
	
	public void imgDownload() {
		File mFile = null;
		// Only one file is checked: the sound when the card has one, otherwise the image. Its
		// presence is taken to mean the card's media is already stored.
		if(TextUtils.isEmpty(mCardData.strSound)){
			mFile = new File(UDefine.GACHA_PATH(this), Util.getHashCode(mCardData.strImage));
		}else{
			mFile = new File(UDefine.GACHA_PATH(this), Util.getHashCode(mCardData.strSound));
		}
		
		if(mFile.exists()){
			initCard();
		}else{
			// The Util helpers turn a one-card list into the download table and the DownLoadData
			// list for the gacha folder.
			List<CardData> mList = new ArrayList<CardData>();
			mList.add(mCardData);
			Hashtable<String, String> hashtable = Util.getDownloadList(mList, UDefine.GACHA_PATH(this));
			ArrayList<DownLoadData> downlist = Util.getDownList(hashtable, hashtable.keys(), UDefine.GACHA_PATH(this));
			mUDialog.setTitle(getString(R.string.dialog_progress_title));
			// The progress bar runs from 0 to nImageSize, and onDownloadSize pushes each reported
			// size into it.
			mUDialog.setProgress(getString(R.string.dialog_progress_text), getString(R.string.dialog_progress_help), 0, mCardData.nImageSize);
			mUDialog.setButton(UDialog.BUTTON_COUNT_ZERO);	
			// The dialog has no buttons and cannot be cancelled, so it stays until the completion
			// callback closes it.
			mUDialog.setCancelable(false);
			mUDialog.showDialog();
			new FileDownLoad(this, 0, downlist, new FileDownLoad.OnDownloadTaskListener() {
				@Override
				public void onDownloadcompleted() {
					// The dialog is closed only while the activity is alive; initCard is posted to
					// the main looper because its view work must run there, and it checks
					// isFinishing again.
					if(!isFinishing()){
						mUDialog.cancel();
					}
					
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							initCard();
						}
					});
				}
				@Override
				public void onDownloadSize(int size, int totalCount) {
					mUDialog.setProgress(size);
				}
				@Override
				public void onDownloadError(int position, int code) {
				}
				@Override
				public void onDownloadCount(int position, int totalCount) {
				}
				@Override
				public void onDownloadCancel(int code) {
					
				}
			});
		}
	}
	
	/**
	 * Compares the requested orientation with four fixed and sensor values and requests the
	 * opposite one. Going to portrait gives state 0 (help hidden), going to landscape gives state
	 * 1. Any other requested orientation, such as unspecified, is left as it is and gets state 0.
	 */
	@SuppressWarnings("deprecation")
	public void onChangeClicked(View v){
		// 0: 도움말 숨김, 1: 도움말 표시
		int nOriention = 0;
		
		// 가로모드일때
		// 세로로 전환
		if(getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			nOriention = 0;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 세로모드일때
		// 가로로 전환
		}else if(getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			nOriention = 1;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// 센서 가로모드일때
		// 센서 세로로 전환
		}else if(getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
			nOriention = 0;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		// 센서 세로모드일때
		// 센서 가로로 전환
		}else if(getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){
			nOriention = 1;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		setUiOrientation(nOriention);
	}
	
	/**
	 * State 0 clears the image padding and hides the help layer. Any other value pads the image by
	 * dp amounts converted to pixels, larger on non-phones, and shows the help layer.
	 */
	private void setUiOrientation(int nOrientationState){
		if(nOrientationState==0){
			iv_card.setPadding(0, 0, 0, 0);
			lay_help.setVisibility(View.GONE);
		}else{
			if(UDefine.isPhone){
				iv_card.setPadding(UUtil.getDptoPx(this, 45), UUtil.getDptoPx(this, 30), UUtil.getDptoPx(this, 15), UUtil.getDptoPx(this, 30));
			}else{
				iv_card.setPadding(UUtil.getDptoPx(this, 50), UUtil.getDptoPx(this, 60), UUtil.getDptoPx(this, 30), UUtil.getDptoPx(this, 60));
			}
			lay_help.setVisibility(View.VISIBLE);
		}
	}

	public void onFinishClicked(View v){
		finish();
	}
}
