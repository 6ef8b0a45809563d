/*
 * Plays one chapter of a scripted story page by page: it asks a server for the chapter, decides
 * whether the reader may view it, downloads any image and sound files not yet on disk, then shows
 * each page's background, character, extra and effect layers while typing the script out character
 * by character. Control runs appStart → loadChapterData → sendChapter → onCallResult →
 * startBookdown → readChapter → setDisplay → displayNPC → displayNPCMsg, and the typing loop in
 * nextNPCText. Taps or the auto-play timer enter viewerClick → nextScript, which moves to the next
 * page, opens a choice event or ends the chapter. nCurPageIndex, nPageMode, mCurrentPage,
 * mCurrentReply, mEventData, nChoiceIndex and nReplyCount are the shared cursor that all these
 * steps read and move. Choice events, message and call screens, and payment come back through
 * dialog callbacks and onActivityResult request codes, which resume the same cursor.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivirio.MyApplication;
import com.brivirio.controller.AdNativeControl;
import com.brivirio.controller.AdNativeControl.OnAdNativeListener;
import com.brivirio.data.BookData;
import com.brivirio.data.BookMarkData;
import com.brivirio.data.ChoiceData;
import com.brivirio.data.EventData;
import com.brivirio.data.PageData;
import com.brivirio.retrofit.SingleClass;
import com.brivirio.retrofit.SingleClass.onComlpetedListener;
import com.brivirio.retrofit.down.DownLoadData;
import com.brivirio.retrofit.down.FileDownLoad;
import com.brivirio.retrofit.down.FileDownLoad.OnDownloadTaskListener;
import com.brivirio.signle.delicious.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.UMediaPlayer;
import com.brivirio.util.UMediaPlayer.OnUMediaPlayerListener;
import com.brivirio.util.Util;
import com.brivirio.view.UDialog;
import com.brivirio.view.UDialog.UDialogClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fentevia.util.UFile;
import com.fentevia.util.UJson;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own listener for view clicks, dialog buttons, animation ends and media player state,
 * so every callback lands in one object and works on the same cursor fields.
 */
public class ViewerActivity extends Activity
	implements OnClickListener, UDialogClickListener, AnimationListener, OnUMediaPlayerListener {
	
	/**
	 * Dialog kinds stored in nDialogType by showUDialog and read back by onClick(UDialog, int) to
	 * decide what each button does.
	 */
	private final int DIALOG_TIMEOUT = 1;
	private final int DIALOG_DISCONNECT = 3;
	private final int DIALOG_DATA_ERROR = 7;
	private final int DIALOG_ENDDING = 8;
	private final int DIALOG_GACHA_EPISODE = 9;
	private final int DIALOG_SMS_SEND = 10;
	private final int DIALOG_SMS_SEND_REPLY = 11;
	private final int DIALOG_SMS_RECEIVE = 12;
	
	/**
	 * Continuation codes chosen in nextScript's reply branch: load the next page, go back to the
	 * talk page, show another reply, or open the received-message dialog.
	 */
	private final int NEXT_LOAD_PAGE = 0;
	private final int NEXT_PAGE_TALK = 1;
	private final int NEXT_PAGE_CHOICE = 2;	
	private final int NEXT_SMS_RECEIVE = 3;			
	
	/**
	 * In PAGE_TALK the shown line is mBookData's page at nCurPageIndex; in PAGE_CHOICE it is the
	 * reply at nReplyCount of choice nChoiceIndex in mEventData.
	 */
	private final int PAGE_TALK = 1;
	private final int PAGE_CHOICE = 2;	

	/**
	 * One more character is revealed every 30 ms, so a 20-character line finishes typing in about
	 * 600 ms.
	 */
	private final int TEXT_COUNT = 1;
	private final int TEXT_TIME = 30;
	/**
	 * Per-character auto-play delays in ms for lines of 10 or more characters, indexed by
	 * nAutoIndex; the auto button only ever sets 0, 1 or -1, and autoPlay reads this array only
	 * when the index is above -1.
	 */
	private final int AUTO_TIME[] = {100, 200};	
	/**
	 * Sentinel put into nNPCMsgIndex once readChapter has routed to endChapter, so a repeated
	 * readChapter on the last page does not end the chapter twice; setDisplay resets the index to
	 * 0.
	 */
	private final int EPISODE_END_INDEX = 999999;
	
	private SingleClass mClass;
	private AdNativeControl mNativeAdControl;
	private Toast mToast;

	private AnimationDrawable touchAnimation;
	private LinearLayout lay_bg;
	private LinearLayout lay_cter;
	private LinearLayout lay_eff;
	private LinearLayout lay_extra;
	
	private RelativeLayout lay_viewer;
	
	private ImageView iv_bg;
	private ImageView iv_cter;
	private ImageView iv_cter_left;
	private ImageView iv_cter_right;		
	private ImageView iv_extra;
	private ImageView iv_extra_left;
	private ImageView iv_extra_right;		
	private ImageView iv_eff;
	private ImageView iv_touch;
	private ImageView iv_option;
	private ImageView iv_auto;
	
	private TextView tv_msg;
	private TextView tv_name;
	private TextView tv_title;
	private ProgressBar pb_loading;
	private ProgressBar pb_play_loading;
	
	private FrameLayout lay_adview;	
	private LinearLayout lay_ad;	
	private RelativeLayout lay_msg;	
	private RelativeLayout lay_name;	
	private RelativeLayout lay_choice;
	private LinearLayout lay_choice_vertical;
	private LinearLayout lay_choice_horizontal;
	private Button bt_choice_vertical[] = new Button[5];
	private Button bt_choice_horizontal[] = new Button[2];

	private Animation ani_fade_in;
	private Animation ani_fade_out;
	private Animation ani_left_in;
	private Animation ani_left_out;

	/**
	 * Filled by startBookdown through setData; supplies the page list, title, next chapter id,
	 * sound list and download base URLs.
	 */
	private BookData mBookData = new BookData();
	/**
	 * Set by setDisplay in talk mode; in choice mode it keeps pointing at the page that opened the
	 * event.
	 */
	private PageData mCurrentPage;
	private PageData mCurrentReply;
	/**
	 * Event of the page that opened choice mode, set in setEventChoice; nextScript, onChoiceClick
	 * and onActivityResult all read it and assume it has been set.
	 */
	private EventData mEventData;
	private UDialog mUDialog;
	private RequestManager mGlide;
	private UMediaPlayer mBgmPlayer;
	private UMediaPlayer mSoundPlayer;
	
	/**
	 * Background file name of the previous displayed line; setDisplay compares against it to skip
	 * the fade-in when the background does not change.
	 */
	private String strBufBg = "";
	private String strTelSoundUrl = "";
	private String strNickName;
	private String strChapterID = "";
	private String strCterName = "";
	/**
	 * Script the auto-play timer measures; set by setDisplay only while auto-play is on, and
	 * overwritten with the nickname-substituted text on every typing tick.
	 */
	private String strScript = "";
	private String strSmsReply = "";
	
	private int nDialogType;
	private int nCurPageIndex = 0;
	private int nCurChapterCount = 0;	
	private int nAdType;
	private int nPageMode;
	private int nChoiceIndex;
	/**
	 * nReplyCount indexes the current choice's reply list and nReplyTotal holds that list's size;
	 * nextScript compares the two to tell whether replies remain.
	 */
	private int nReplyCount;
	private int nReplyTotal;
	/**
	 * Counts replies or passes through counted events and is compared with
	 * mEventData.nSelectCount, then reset to 0 once it matches.
	 */
	private int nTouchCount;
	/**
	 * Number of auto-play ticks since the line appeared; the line advances once it exceeds the
	 * script length.
	 */
	private int nAutoCount;
	private int nVoiceIndex;
	/**
	 * Number of script characters already revealed by the typing effect.
	 */
	private int nNPCMsgIndex;	
	private int nAutoIndex;			
	
	/**
	 * While true the title animation is pending or playing and viewerClick ignores taps.
	 */
	private boolean isStoryStart;
	/**
	 * Set by viewerClick when the next line drops the character; taps are ignored until the
	 * fade-out ends and nextScript clears it.
	 */
	private boolean isFadeOut;
	/**
	 * True when the chapter was opened with the continue option; startBookdown reads it once and
	 * resets it.
	 */
	private boolean isloadPlay;
	private boolean isBgm;
	/**
	 * Both come from the server's chapter response and send endChapter to a dialog instead of the
	 * next chapter.
	 */
	private boolean isEnding;
	private boolean isGachaEpisode;
	private boolean isNickName;
	
	private List<String> mEnddingImageList;
	private List<BookMarkData> mBookMarkList;
	
	/**
	 * Created with the activity on the main thread, so both post to its looper: m_autoText drives
	 * the typing ticks and m_autoPlay the auto-advance timer.
	 */
	Handler m_autoText = new Handler();
	Handler m_autoPlay = new Handler();
	
	/**
	 *	Life Cycle
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		// Keeps the screen on and wakes it while a chapter is being read.
		getWindow().addFlags(
			WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mClass = new SingleClass(ViewerActivity.this);
		mGlide = Glide.with(this);
		strCterName = getString(R.string.cter_name);
		// Branch-dependent voice index saved by a earlier choice; reset to 0 below when a story
		// starts over.
		nVoiceIndex = UPreferences.getInt(this, getString(R.string.pref_quarter_cter));
		mEnddingImageList = Util.getEndingImage(this);
		mBookMarkList = Util.getBookMarkData(this);
		mBgmPlayer = new UMediaPlayer(this);
		mBgmPlayer.setOnUMediaPlayerListener(this);
		mSoundPlayer = new UMediaPlayer(this);
		mSoundPlayer.setOnUMediaPlayerListener(this);
		
		// The layout must be set before initLayout looks up views and before setAutoDisplay uses
		// iv_auto.
		setContentView(R.layout.activity_viewer);						
		
		nAutoIndex = UPreferences.getInt(this, getString(R.string.pref_auto));				
		mUDialog = new UDialog(this, true);
		mUDialog.setUDialogClickListener(this);	
		
		initAnimation();
		initLayout();
		
		// Controls and the message box stay hidden until readChapter has a page to show.
		iv_auto.setVisibility(View.GONE);
		iv_option.setVisibility(View.GONE);
		lay_choice.setVisibility(View.GONE);
		lay_msg.setVisibility(View.GONE);
		
		// 배경이미지
		iv_bg.setVisibility(View.INVISIBLE);	
		
		setAutoDisplay();
		
		// 넘겨 받은 데이터 처리
		Bundle bundle = getIntent().getExtras();
		// Without extras there is no chapter to open, so the activity closes.
		if( bundle != null) {
			String strChapter = bundle.getString(getString(R.string.extra_chapterid));
			nAdType = bundle.getInt(getString(R.string.extra_adtype));

			// A positive chapter id opens that chapter directly; otherwise the saved chapter is
			// continued, or the saved branch, chapter and voice index are cleared and reading
			// starts at chapter "1".
			if(UUtil.getInteger(strChapter) > 0) {
				strChapterID = strChapter; 
			}else {
				// 이어보기
				isloadPlay = bundle.getBoolean(getString(R.string.extra_load_play), false);
				if(isloadPlay) {
					strChapterID = UPreferences.getString(ViewerActivity.this, getString(R.string.pref_book_chapter));
				}else {
					UPreferences.setString(this, getString(R.string.pref_quarter), "");
					UPreferences.setString(this, getString(R.string.pref_book_chapter), "0");
					nVoiceIndex = 0;
					UPreferences.setInt(this, getString(R.string.pref_quarter_cter), nVoiceIndex);
					strChapterID = "1";
				}				
			}		
			// Only readers for whom Util.isCharge is false get the native ad.
			if(!Util.isCharge(ViewerActivity.this)) {
				mNativeAdControl = new AdNativeControl(this, this, lay_adview, 
						R.layout.ad_viewer_unified, new OnAdNativeListener() {
					@Override
					public void onLoadCompleted() {
						setAdDisplay();
					}
					@Override
					public void onAdClose(boolean isClick, long elapsed) {
						if(isClick) {
							if(isExisting) {	
								Util.showToast(ViewerActivity.this, "광고화면을 바로 종료하면 광고포인트가 적립되지 않습니다.");
							}
						}else {
							sendAdNative((int) (System.currentTimeMillis() - elapsed));							
						}
					}
				});			
				// 광고
				mNativeAdControl.setViewTime(1000);								
			}							
			
			// 회차 시작
			appStart();
		}else {
			finish();
		}			
	}	
	
	/**
	 * Read by the ad close callback to decide whether the early-exit toast is shown.
	 */
	private boolean isExisting;	
	
	/**
	 *	ActivityLife
	 */
	
	@Override
	protected void onPause() {
		// Pauses ad and audio, saves the reading position, and cancels a pending auto-advance so
		// the story does not move on while hidden.
		if(mNativeAdControl != null) {
			mNativeAdControl.onPause();
		}
		if(mSoundPlayer != null) {
			mSoundPlayer.pause();
		}			
		if(mBgmPlayer != null) {
			mBgmPlayer.pause();
		}			
		saveData();
		m_autoPlay.removeCallbacks(callNextPlay);		
		super.onPause();
	}	

	@Override
	protected void onResume() {
		// With max 0 the timer is re-posted only if nAutoCount is above 0, that is when auto-play
		// had already started ticking on the current line.
		autoPlay(0);
		if(mNativeAdControl != null) {
			mNativeAdControl.onResume();
		}
		// Option values are reloaded each time the screen returns, so values changed in the
		// meantime apply to the following lines.
		isBgm = UPreferences.getBoolean(this, getString(R.string.pref_option_bgm), true);
		isNickName = UPreferences.getBoolean(this, getString(R.string.pref_option_nickname), true);		
		strNickName = UPreferences.getString(this, getString(R.string.pref_user_nickname));	
		if(mSoundPlayer != null) {
			mSoundPlayer.restart();
		}				
		if(isBgm && mBgmPlayer != null) {
			// A track that completed or was stopped is started again with play; a paused one
			// resumes where it left off.
			if(mBgmPlayer.getPlayState() == UMediaPlayer.STATE_COMPLETE || mBgmPlayer.getPlayState() == UMediaPlayer.STATE_STOP) {
				mBgmPlayer.play();
			}else {
				mBgmPlayer.restart();
			}
		}		
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Removing both callbacks stops typing and auto-play ticks from running after the players
		// and views are released.
		if(mNativeAdControl != null) {
			mNativeAdControl.ad_destroy();
		}
		m_autoText.removeCallbacks(callNextText);
		m_autoPlay.removeCallbacks(callNextPlay);		
		if(mSoundPlayer != null) {
			mSoundPlayer.stop();
			mSoundPlayer.destory();			
			mSoundPlayer = null;
		}			
		if(mBgmPlayer != null) {
			mBgmPlayer.stop();
			mBgmPlayer.destory();			
			mBgmPlayer = null;
		}			
		if(touchAnimation != null) {
			if(touchAnimation.isRunning()) {
				touchAnimation.stop();
			}
			touchAnimation = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		// The dialog is dismissed first so it does not outlive the activity window.
		if(mUDialog != null) {
			mUDialog.dismiss();
		}
		super.finish();
	}	
	
	/**
	 *	AutoPlay
	 */	
	
	private void setAutoDisplay() {
		// Index 0 and 1 pick the two speed icons; any other value, including -1, shows the off
		// icon.
		if(nAutoIndex == 0 ) {
			iv_auto.setImageResource(R.drawable.auto_2);
		}else if(nAutoIndex == 1 ) {
			iv_auto.setImageResource(R.drawable.auto_1);
		}else {
			iv_auto.setImageResource(R.drawable.auto_off);
		}		
	}		
	
	/**
	 * Posts one callNextPlay tick when auto-play is on and nAutoCount exceeds max; each tick calls
	 * back with max -1, so the wait is about length times delay. Lines under 4 characters use 600
	 * or 800 ms, under 10 use 200 or 300 ms, longer ones AUTO_TIME. Example: a 20-character line
	 * at index 0 needs 21 ticks of 100 ms, about 2.1 s; a 3-character line needs 4 ticks of 600
	 * ms, 2.4 s.
	 */
	private void autoPlay(int max) {
		if(nAutoIndex > -1) {
			if( nAutoCount > max ) {
				if(strScript.length() < 4) {
					if(nAutoIndex == 0) {
						m_autoPlay.postDelayed(callNextPlay, 600);
					}else if(nAutoIndex == 1) {
						m_autoPlay.postDelayed(callNextPlay, 800);
					}
				}else if(strScript.length() < 10) {
					if(nAutoIndex == 0) {
						m_autoPlay.postDelayed(callNextPlay, 200);
					}else if(nAutoIndex == 1) {
						m_autoPlay.postDelayed(callNextPlay, 300);
					}
				}else {
					if( nAutoIndex > -1) {
						m_autoPlay.postDelayed(callNextPlay, AUTO_TIME[nAutoIndex]);
					}					
				}
			}
		}
	}			
	
	/**
	 * One typing tick; nextNPCText decides whether to post the next one.
	 */
	Runnable callNextText = new Runnable() {
		@Override
		public void run() {
			nextNPCText();
		}
	};		
	
	Runnable callNextPlay = new Runnable() {
		@Override
		public void run() {
			nAutoCount++;
			// Once the tick count passes the script length the timer stops and a tap is simulated,
			// 500 ms later when the talk page has a sound and 50 ms otherwise; typing at 30 ms per
			// character is normally done by then, so the tap advances rather than just completing
			// the text.
			if(nAutoCount > strScript.length()) {		
				m_autoPlay.removeCallbacks(callNextPlay);		
				int delay = 50;
				if(!TextUtils.isEmpty(mCurrentPage.strSound)) {
					delay = 500;
				}
				new Handler().postDelayed(new Runnable() {                       
					@Override 
					public void run() {                    
						viewerClick();                    
					} 
				}, delay);
			}else {
				autoPlay(-1);						
			}					
		}
	};	
	
	/**
	 * Gacha episodes leave the saved chapter and page untouched, so continuing later returns to
	 * the regular story.
	 */
	private void saveData() {		
		if(!isGachaEpisode) {
			UPreferences.setInt(ViewerActivity.this, getString(R.string.pref_book_page), nCurPageIndex);
			UPreferences.setString(ViewerActivity.this, getString(R.string.pref_book_chapter), strChapterID);	
		}
	}		
	
	/**
	 * Makes the ad container visible once the ad controller reports a load.
	 */
	private void setAdDisplay() {		
		if(mNativeAdControl != null && mNativeAdControl.isAdFirstLoad()) {
			lay_ad.setVisibility(View.VISIBLE);
		}else {
			lay_ad.setVisibility(View.VISIBLE);
		}
	}		
	
	private void appStart() {			
		loadChapterData(strChapterID);
	}	
	
	/**
	 * Public with a View parameter so it can serve as a layout click handler; jumps straight to
	 * the next chapter when one is known.
	 */
	public void onNextClicked(View v) {
		// 회차 바로이동 기능
		if(!TextUtils.isEmpty(mBookData.strNextChapterID)) {
			loadChapterData(mBookData.strNextChapterID);
		}
	}
	
	/**
	 * Only a regular chapter with a next id moves on by itself; ending and gacha chapters, or a
	 * chapter with no next id, stop at a dialog whose buttons close the screen.
	 */
	private void endChapter() {
		if(!TextUtils.isEmpty(mBookData.strNextChapterID) && !isEnding && !isGachaEpisode) {
			nextChapter();
		}else {
			if(isGachaEpisode) {
				showUDialog(DIALOG_GACHA_EPISODE);
			}else {
				showUDialog(DIALOG_ENDDING);
			}
		}
	}		
		
	/**
	 * All four animations report to onAnimationEnd, which drives the flow: fade-in ends show the
	 * layers, fade-out ends advance the script, and the title slides in, waits, slides out and
	 * then starts reading.
	 */
	private void initAnimation() {
		ani_fade_in = AnimationUtils.loadAnimation(this, R.anim.ani_fade_in);
		ani_fade_out = AnimationUtils.loadAnimation(this, R.anim.ani_fade_out);
		ani_left_in = AnimationUtils.loadAnimation(this, R.anim.ani_left_in);
		ani_left_out = AnimationUtils.loadAnimation(this, R.anim.ani_left_out);
		
		ani_left_in.setInterpolator(AnimationUtils.loadInterpolator(this,android.R.anim.anticipate_overshoot_interpolator));
		ani_left_out.setInterpolator(AnimationUtils.loadInterpolator(this,android.R.anim.anticipate_overshoot_interpolator));
		        
		// The character fade-out is cut to 150 ms so advancing after a tap feels quick.
		ani_fade_out.setDuration(150);
		
		ani_fade_in.setAnimationListener(this);
		ani_fade_out.setAnimationListener(this);
		ani_left_in.setAnimationListener(this);
		ani_left_out.setAnimationListener(this);
	}		
	
	private void initLayout() {
		
		// The next-chapter shortcut view stays visible only in cheat mode.
		if(!MyApplication.getInstance().isCheatMode) {
			findViewById(R.id.iv_next).setVisibility(View.GONE);
		}
		
		lay_viewer = findViewById(R.id.lay_viewer);
		lay_viewer.setOnClickListener(this);
		
		iv_touch = findViewById(R.id.iv_touch);
		// The touch indicator's background must be an AnimationDrawable, or this cast throws when
		// the screen opens.
		touchAnimation = (AnimationDrawable) iv_touch.getBackground();
		if(touchAnimation != null) touchAnimation.start();
		
		iv_bg = findViewById(R.id.iv_bg);
		lay_bg = findViewById(R.id.lay_bg);
		lay_cter = findViewById(R.id.lay_cter);
		lay_eff = findViewById(R.id.lay_eff);
		lay_extra = findViewById(R.id.lay_extra);
		
		iv_cter = findViewById(R.id.iv_cter);
		iv_cter_left = findViewById(R.id.iv_cter_left);
		iv_cter_right = findViewById(R.id.iv_cter_right);				
		iv_extra = findViewById(R.id.iv_extra);
		iv_extra_left = findViewById(R.id.iv_extra_left);
		iv_extra_right = findViewById(R.id.iv_extra_right);				
		iv_eff = findViewById(R.id.iv_eff);
		
		tv_name = findViewById(R.id.tv_name);
		tv_msg = findViewById(R.id.tv_msg);
		tv_name.setTextColor(getResources().getColor(R.color.name_color));
		tv_msg.setTextColor(getResources().getColor(R.color.msg_color));
		
		iv_option = findViewById(R.id.iv_option);
		iv_auto = findViewById(R.id.iv_auto);
		
		iv_option.setOnClickListener(this);		
		iv_auto.setOnClickListener(this);		
		
		tv_title = findViewById(R.id.tv_title);
		
		pb_loading = findViewById(R.id.pb_loading);
		pb_play_loading = findViewById(R.id.pb_play_loading);
		pb_play_loading.setProgress(0);
		
		lay_name = findViewById(R.id.lay_name);
		
		// 선택지 화면
		lay_choice = findViewById(R.id.lay_choice);
		lay_choice_vertical = findViewById(R.id.lay_choice_vertical);
		lay_choice_horizontal = findViewById(R.id.lay_choice_horizontal);
		
		// Five vertical and two horizontal buttons are bound, which caps how many choices each
		// layout can show.
		bt_choice_vertical[0] = findViewById(R.id.bt_choice_vertical_0);
		bt_choice_vertical[1] = findViewById(R.id.bt_choice_vertical_1);
		bt_choice_vertical[2] = findViewById(R.id.bt_choice_vertical_2);
		bt_choice_vertical[3] = findViewById(R.id.bt_choice_vertical_3);
		bt_choice_vertical[4] = findViewById(R.id.bt_choice_vertical_4);
		
		bt_choice_horizontal[0] = findViewById(R.id.bt_choice_horizontal_0);
		bt_choice_horizontal[1] = findViewById(R.id.bt_choice_horizontal_1);
		
		// 메시지 화면		
		lay_msg = findViewById(R.id.lay_msg);	
		
		// 광고
		lay_ad = findViewById(R.id.lay_ad);
		lay_adview = findViewById(R.id.lay_adview);		
		
	}
	
	/**
	 * Dispatches on the event type of the current page. Random select starts showing replies of
	 * choice 0 at once; message send and receive open a dialog, receive also vibrating for 1 s; an
	 * incoming call opens the call screen with request code 500 and choice 0's sound. Any other
	 * type shows choice buttons: more than two choices use the vertical list, otherwise the
	 * horizontal pair. Example: three choices show vertical buttons 0 to 2 and hide 3 and 4.
	 */
	private void setEventChoice() {		
		iv_touch.setVisibility(View.GONE);		
		
		mEventData = mCurrentPage.mEventData;		
		// A page without event data leaves no choice shown and the touch indicator hidden.
		if(mEventData == null) {
			return;
		}
		ArrayList<ChoiceData> mChoiceList = mEventData.mChoiceDataList;
		if(mEventData.nType == EventData.EVENT_RANDOM_SELECT) {			
			nReplyCount = 0;
			nChoiceIndex = 0;			
			// Replies are drawn from choice 0 for a random-select event.
			nReplyTotal = mEventData.mChoiceDataList.get(nChoiceIndex).mReplyDataList.size();
			nPageMode = PAGE_CHOICE;
			setDisplay();
		}else if(mEventData.nType == EventData.EVENT_SMS_SEND) {
			nChoiceIndex = 0;
			showUDialog(DIALOG_SMS_SEND);
		}else if(mEventData.nType == EventData.EVENT_SMS_RECEIVE) {
			nChoiceIndex = 0;
			showUDialog(DIALOG_SMS_RECEIVE);
			playVibrator(1000);
		}else if(mEventData.nType == EventData.EVENT_TEL_RECEIVE) {
			nChoiceIndex = 0;
			nPageMode = PAGE_CHOICE;
			strTelSoundUrl = mEventData.mChoiceDataList.get(nChoiceIndex).strSound;
			startTelActivity(500);
		}else {		
			lay_msg.setVisibility(View.GONE);
			lay_choice.setVisibility(View.VISIBLE);
			lay_choice_vertical.setVisibility(View.GONE);
			lay_choice_horizontal.setVisibility(View.GONE);
			
			if(mChoiceList.size() > 2) {
				lay_choice_vertical.setVisibility(View.VISIBLE);
				for(int i=0; i<bt_choice_vertical.length; i++) {
					if(i < mChoiceList.size() ) {
						bt_choice_vertical[i].setVisibility(View.VISIBLE);
						bt_choice_vertical[i].setText(mChoiceList.get(i).strScript);
					}else {
						bt_choice_vertical[i].setVisibility(View.GONE);
					}
				}		
			}else {			
				lay_choice_horizontal.setVisibility(View.VISIBLE);
				for(int i=0; i<bt_choice_horizontal.length; i++) {				
					if(i < mChoiceList.size() ) {
						bt_choice_horizontal[i].setVisibility(View.VISIBLE);
						bt_choice_horizontal[i].setText(mChoiceList.get(i).strScript);
					}else {
						bt_choice_horizontal[i].setVisibility(View.GONE);
					}
				}		
			}		
		}
	}		
	
	/**
	 * Remembers the dialog kind for the button handler, then fills in text and buttons for that
	 * kind.
	 */
	private void showUDialog(int mode) {
		nDialogType = mode;	
		switch(nDialogType) {
		case DIALOG_TIMEOUT :
			mUDialog.setText(getString(R.string.dialog_timeout));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			mUDialog.setCancel(false);
			break;
			
		case DIALOG_DISCONNECT :
			mUDialog.setText(getString(R.string.dialog_disconnect));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			mUDialog.setCancel(false);
			break;			

		case DIALOG_DATA_ERROR :
			mUDialog.setText(getString(R.string.dialog_data_load_error));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			mUDialog.setCancel(false);
			break;			
			
		case DIALOG_ENDDING :
			// A stored ending count of 1 uses the plain ending text; any other count is formatted
			// into the message.
			if(UPreferences.getInt(ViewerActivity.this, getString(R.string.pref_ending_count)) == 1) {
				mUDialog.setText(getString(R.string.dialog_ending_normal));	
			}else {
				mUDialog.setText(getString(R.string.dialog_ending, UPreferences.getInt(ViewerActivity.this, getString(R.string.pref_ending_count))));
			}
			// The second button appears only when there are bookmarks.
			if(mBookMarkList.size() > 0) {
				mUDialog.setButton(getString(R.string.dialog_btn_out), getString(R.string.dialog_btn_bookmark));
			}else {
				mUDialog.setButton(getString(R.string.dialog_btn_out));
			}						
			break;
			
		case DIALOG_GACHA_EPISODE :
			mUDialog.setText(getString(R.string.dialog_gacha_episode));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			break;			
			
		case DIALOG_SMS_SEND :
			mUDialog.setText(getString(R.string.dialog_sms_send, strCterName));
			mUDialog.setButton(getString(R.string.dialog_btn_sms_tiresome), getString(R.string.dialog_btn_sms_send));			
			break;
			
		case DIALOG_SMS_SEND_REPLY :
		case DIALOG_SMS_RECEIVE :
			mUDialog.setText(getString(R.string.dialog_sms_receive, strCterName));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));			
			break;
		
		default :
			break;
		}
		
		// Applied after the switch, so every dialog kind ends up non-cancelable.
		mUDialog.setCancel(false);
		mUDialog.setTitle(getString(R.string.dialog_noti));
		mUDialog.showDialog();
	}	
	
	/**
	 * Cancelling the previous toast first keeps rapid messages from queuing one behind another.
	 */
	private void showToast(String msg) {
		if(mToast != null) {
			mToast.cancel();
		}
		
		mToast = Util.showCustomToast(ViewerActivity.this, msg, Toast.LENGTH_SHORT, false);
		
		if(mToast != null) {
			mToast.show();
		}
	}
	
	// =================================================   초기화 끝
	
	// =================================================   데이터 시작	
	
	private void loadChapterData(String chapterid) {
		// 분기
		String strQuarter = UPreferences.getString(ViewerActivity.this, getString(R.string.pref_quarter));
		// A branch chapter id saved by an earlier quarter choice overrides the requested chapter
		// and is used only once. Example: saved branch "12" with request "5" loads "12" and clears
		// the saved value.
		if(TextUtils.isEmpty(strQuarter)) {
			strChapterID = chapterid;
		}else {
			strChapterID = strQuarter;
			UPreferences.setString(ViewerActivity.this, getString(R.string.pref_quarter), "");
		}		
		
		// For readers without isCharge, a chapter is blocked when its id is at least the charge
		// index and below the gacha episode number, and that number is positive. Example: charge
		// index 10 and gacha episode 30 block 10 to 29, while 5 and 30 pass; with no positive
		// gacha number every chapter passes.
		boolean check = false;
		check = Util.isCharge(ViewerActivity.this);	
		if(!check) {
			// 현재회차로 결제 확인
			int nCharge = UPreferences.getInt(ViewerActivity.this, getString(R.string.pref_charge_index));
			if(UUtil.getInteger(strChapterID) >= nCharge && UUtil.getInteger(strChapterID) < UUtil.getInteger(Util.getGachaEpisodeNo(ViewerActivity.this)) && UUtil.getInteger(Util.getGachaEpisodeNo(ViewerActivity.this)) > 0) {
				check = false;
			}else {
				check = true;
			}
		}
		// 광고 회차로 결제 확인
		if(!check) {
			// Ad type 5 unlocks exactly the chapter numbered UDefine.AD_VIDEO_AD_FREE_NO.
			if(nAdType == 5) {
				if(UDefine.AD_VIDEO_AD_FREE_NO == UUtil.getInteger(strChapterID)) {
					check = true;
				}
			}
		}
		
		// A blocked chapter goes to payment; request 10002 in onActivityResult reloads it on
		// success or closes the screen on cancel.
		if(!check) {
			startActivityForResult(new Intent(ViewerActivity.this, PaymentActivity.class), 10002);	
		}else {
			// Clears the layer state kept in UDefine statics so nothing from the previous chapter
			// carries over.
			UDefine.SAVE_BGM = "";
			UDefine.SAVE_BG = "";
			UDefine.SAVE_CTER = "";
			UDefine.SAVE_REPLY_CTER = "";
			UDefine.SAVE_EFFECT = "";
			UDefine.SAVE_REPLY_EFFECT = "";
			
			nCurChapterCount++;
			sendChapter();
		}
		
	}		
	
	/**
	 * Resets the static layer state, parses the chapter, picks the start page, collects every
	 * media file the chapter can show and downloads the missing ones before readChapter runs.
	 */
	public void startBookdown(String strNid, String strData) {
		UDefine.SAVE_REPLY_CTER = "";
		UDefine.SAVE_REPLY_EXTRA = "";
		UDefine.SAVE_REPLY_EFFECT = "";
		UDefine.SAVE_REPLY_CTER_POS = 0;	
		UDefine.SAVE_REPLY_EXTRA_POS = 0;	
		UDefine.SAVE_CTER = "";
		UDefine.SAVE_EXTRA = "";
		UDefine.SAVE_EFFECT = "";
		UDefine.SAVE_CTER_POS = 0;	
		UDefine.SAVE_EXTRA_POS = 0;	
		
		// If the chapter data cannot be set, its cached JSON is deleted and the screen closes, so
		// the next open fetches it again.
		if(mBookData.setData(this, strNid, strData)) {
			String pref_chapter = UPreferences.getString(this, getString(R.string.pref_book_chapter));
			// Reopening the saved chapter resumes at the saved page; any other chapter starts at
			// page 0.
			if(UUtil.getInteger(strChapterID) == UUtil.getInteger(pref_chapter)) {
				// 최종회차 같은 경우로 이어볼 페이지 설정
				nCurPageIndex = UPreferences.getInt(this, getString(R.string.pref_book_page));
			}else {
				nCurPageIndex = 0;
			}			
			// 마지막 페이지까지 본 회차는 처음부터 다시 보기
			if(!TextUtils.isEmpty(pref_chapter) && !isloadPlay && UUtil.getInteger(mBookData.strChapterID) == UUtil.getInteger(pref_chapter)) {
				if(mBookData.mPageDataList.size() - 1 == UPreferences.getInt(this, getString(R.string.pref_book_page)) && !MyApplication.getInstance().isCheatMode) {
					// 같은 경우로 처음부터 시작
					nCurPageIndex = 0;
				}
			}
			
			// Only a start at page 0 plays the title animation first.
			isStoryStart = nCurPageIndex == 0;
			isloadPlay = false;
			
			// 다운로드 되어야할 파일 리스트
			Hashtable<String, String> configs = new Hashtable<String, String>();							
			Hashtable<String, String> downs = new Hashtable<String, String>();			

			String res_url = mBookData.strDownUrl;
			String shared_url = mBookData.strSharedUrl;	
			// Collects the chapter sound list plus the six media names of every page and of every
			// reply page inside its events.
			for(String url : mBookData.arrSoundList) {
				setDownList(configs, url);
			}

			for(PageData page : mBookData.mPageDataList) {
				setDownList(configs, page.strBg);
				setDownList(configs, page.strBgm);
				setDownList(configs, page.strCter);
				setDownList(configs, page.strExtra);
				setDownList(configs, page.strEff);
				setDownList(configs, page.strSound);
				
				if(page.mEventData != null) {
					for(ChoiceData choice : page.mEventData.mChoiceDataList) {
						setDownList(configs, choice.strSound);
						for(PageData reply : choice.mReplyDataList) {
							setDownList(configs, reply.strBg);
							setDownList(configs, reply.strBgm);
							setDownList(configs, reply.strCter);
							setDownList(configs, reply.strExtra);
							setDownList(configs, reply.strEff);
							setDownList(configs, reply.strSound);
						}
					}
				}					
			}			
			// Walks the collected names, skips empty ones, and lets Util.setDownList add the full
			// URLs to downs.
			final Enumeration<String> enu = configs.keys();
			String url = null;			
			for(int i=0; i<configs.size(); i++) {
				url = enu.nextElement();
				if(!TextUtils.isEmpty(url)) {
					Util.setDownList(this, downs, res_url, shared_url, url);
				}
			}	
			
			// 다운로드 리스트 
			Enumeration<String> enuDown = downs.keys();
			DownLoadData data;
			File file;
			String downUrl;
			int pos;
			ArrayList<DownLoadData> mDownList = new ArrayList<DownLoadData>();
			try {
				// The file name is the text after the last slash, e.g. a URL ending in "/a.png"
				// gives "a.png"; shared files go to the shared folder and others to the chapter
				// folder, and only files not yet on disk are queued. An exception ends the scan
				// and keeps the files queued so far.
				for (int i = 0; i < downs.size(); i++) {
					data = new DownLoadData();
					downUrl = enuDown.nextElement();
					pos = downUrl.lastIndexOf("/");
					data.strSaveFileName = downUrl.substring(pos + 1, downUrl.length());					
					if(UDefine.isSharedFile(data.strSaveFileName)) {
						data.strSavePath = UDefine.SHARED_PATH(ViewerActivity.this);
					}else {
						data.strSavePath = UDefine.RES_PATH(ViewerActivity.this);
					}
					data.strUrl = downUrl;
					file = new File(data.strSavePath, data.strSaveFileName);
					if (file.exists() == false) { // 추가해야할 파일
						mDownList.add(data);
					}
				}
			} catch (Exception e) {
			}			

			int nTotalCount = mDownList.size();
			// With files to fetch, a non-cancelable progress dialog is shown and reading waits for
			// the download to finish.
			if (nTotalCount > 0) {
				mUDialog.setTitle(getString(R.string.dialog_progress_title));
				mUDialog.setProgress(getString(R.string.dialog_progress_text), getString(R.string.dialog_progress_help), 0, nTotalCount);
				mUDialog.setButton(UDialog.BUTTON_COUNT_ZERO);
				mUDialog.setCancelable(false);
				mUDialog.showDialog();

				new FileDownLoad(this, 0,
						mDownList, new OnDownloadTaskListener() {						
					@Override
					public void onDownloadSize(int totalSize, int fileSize) {						
					}
					@Override
					public void onDownloadcompleted() {						
						if (!ViewerActivity.this.isFinishing()) {
							mUDialog.cancel();
						}							
						// readChapter is posted to the main looper so it touches views on the UI
						// thread whichever thread the callback arrives on.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								readChapter();						
							}
						});							
					}
					@Override
					public void onDownloadCount(int total, int count) {
						mUDialog.setProgress(total + 1);
					}
					@Override
					public void onDownloadError(int code, int index) {						
						if (!ViewerActivity.this.isFinishing()) {
							mUDialog.cancel();
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									showUDialog(DIALOG_DATA_ERROR);
								}
							});
						}						
					}
					@Override
					public void onDownloadCancel(int index) {						
						if (!ViewerActivity.this.isFinishing()) {
							mUDialog.cancel();
						}						
					}
				});
			}else {
				// With everything already on disk the chapter is read at once.
				readChapter();
			}			
			
		}else {
			// 회차 데이터 설정 실패
			// 캐쉬삭제 후 종료 
			File dirChapter = new File(UDefine.BASE_PATH(this), UDefine.FILE_JSON(strChapterID));
			UFile.deleteFile(dirChapter);
			finish();			
		}
	}	
	
	/**
	 * Records the chapter as last read and keeps the numerically highest chapter read. Example:
	 * stored maximum "7" with chapter "9" saves "9"; chapter "3" leaves "7". Then reports the read
	 * as request type 4.
	 */
	private void sendLog() {
		UPreferences.setString(this, UUtil.getString(this, R.string.pref_read_cid), strChapterID);
		// 감상 가장 높은 회차로 저장
		String strMaxCid = UUtil.getString(this, R.string.pref_max_read_cid);
		String maxVal = UPreferences.getString(this, strMaxCid);	
		if(UUtil.getInteger(maxVal) < UUtil.getInteger(strChapterID)) {			
			UPreferences.setString(this, UUtil.getString(this, R.string.pref_max_read_cid), strChapterID);
		}
		mClass.sendBasic(4, strChapterID, new onComlpetedListener() {			
			@Override
			public void onComplete(byte[] result) {
				onCallResult(4, result);
			}
		});		
	}
	
	/**
	 * Stops the music, hides the reading UI and shows the spinner while request type 10 fetches
	 * the chapter; onCallResult hides the spinner when the reply arrives.
	 */
	private void sendChapter() {
		if(mBgmPlayer != null) {
			mBgmPlayer.stop();
		}
	
		iv_auto.setVisibility(View.GONE);
		iv_option.setVisibility(View.GONE);
		lay_choice.setVisibility(View.GONE);
		lay_msg.setVisibility(View.GONE);		
		
		iv_bg.setVisibility(View.INVISIBLE);
		lay_cter.setVisibility(View.INVISIBLE);
		lay_extra.setVisibility(View.INVISIBLE);
		
		pb_loading.setVisibility(View.VISIBLE);
		mClass.sendBasic(10, strChapterID, new onComlpetedListener() {			
			@Override
			public void onComplete(byte[] result) {				
				onCallResult(10, result);
			}
		});
	}
	
	/**
	 * Reports the ad's headline, call to action, viewing time and current page when an ad is
	 * present.
	 */
	private void sendAdNative(int elapsed) {
		if(mNativeAdControl != null) {
			mClass.sendAdNative(mNativeAdControl.getHeadLine(), mNativeAdControl.getCalltoAction(), elapsed, nCurPageIndex, null);						
		}
	}
	
	// =================================================   데이터 끝		
	
	// =================================================   스크립트 시작		
	
	private void readChapter() {
		
		// Runs in two passes: with isStoryStart it only shows and slides in the title, and the
		// slide-out end calls it again to show the first page.
		if(isStoryStart) {
			// 이전 화면 종료
			lay_msg.setVisibility(View.GONE);
			
			iv_touch.setVisibility(View.GONE);
			tv_title.setVisibility(View.VISIBLE);
			iv_option.setVisibility(View.GONE);
			iv_bg.setVisibility(View.GONE);
			iv_auto.setVisibility(View.GONE);
			iv_cter.setVisibility(View.GONE);
			
			tv_title.setText(mBookData.strTitle);			
			tv_title.startAnimation(ani_left_in);
			
			isStoryStart = false;
		}else {
			tv_title.setVisibility(View.GONE);		
			iv_option.setVisibility(View.VISIBLE);
			iv_auto.setVisibility(View.VISIBLE);
			
			// Makes sure the chapter counter reads at least 1 once a page is shown.
			if(nCurChapterCount == 0)
				nCurChapterCount = 1;
			
			// Cheat mode always starts from the first page.
			if(MyApplication.getInstance().isCheatMode) {
				nCurPageIndex = 0;
			}
			
			// Clamps a saved page past the end to the last page. Example: saved 50 with 40 pages
			// gives 39; an empty page list sets the index to 0 and leaves mCurrentPage as it was.
			if(mBookData.mPageDataList.size() > 0) {
				if(mBookData.mPageDataList.size() <= nCurPageIndex) {
					nCurPageIndex = mBookData.mPageDataList.size() - 1;
				}
				mCurrentPage = mBookData.mPageDataList.get(nCurPageIndex);
			}else {
				nCurPageIndex = mBookData.mPageDataList.size();
			}			
			
			nPageMode = PAGE_TALK;							
			
			// 종료페이지 미리 체크			
			boolean isPayCheck = false;
			
			// If the start page is the last one, or there are no pages, the chapter ends
			// immediately instead of being displayed; the sentinel stops this from firing twice.
			if(nNPCMsgIndex < EPISODE_END_INDEX && nCurPageIndex + 1 >= mBookData.mPageDataList.size()) {
				isPayCheck = true;				
			}
			
			if(isPayCheck) {
				nNPCMsgIndex = EPISODE_END_INDEX;
				endChapter();
			}else {			
				setDisplay();
			}				
			
			// Gacha episodes are not logged as read.
			if(!isGachaEpisode) { 
				sendLog();
			}
		}		
	}			
	
	/**
	 * Shows one line: picks the talk page or reply, updates progress and auto-play, starts music,
	 * loads the layer images, sets name and script, then reveals layers now or after the
	 * background fade-in.
	 */
	private void setDisplay() {
		nAutoCount = 0;
		nNPCMsgIndex = 0;
		iv_touch.setVisibility(View.GONE);
		
		PageData page = null;
		if(nPageMode == PAGE_TALK) {
			page = mBookData.mPageDataList.get(nCurPageIndex);
			mCurrentPage = page;
		}else {
			// A choice with no replies returns to talk mode and shows the following page.
			if(mEventData.mChoiceDataList.get(nChoiceIndex).mReplyDataList.size() == 0) {
				nPageMode = PAGE_TALK;
				nCurPageIndex++;
				page = mBookData.mPageDataList.get(nCurPageIndex);
				mCurrentPage = page;
			}else {
				page = mEventData.mChoiceDataList.get(nChoiceIndex).mReplyDataList.get(nReplyCount);
				mCurrentReply = page;
			}			
		}
		
		// The bar's maximum is the last page index, so it is full on the last page. Example: 40
		// pages give a maximum of 39.
		pb_play_loading.setMax(mBookData.mPageDataList.size() - 1);
		pb_play_loading.setProgress(nCurPageIndex);		
						
		// The auto-play timer measures the raw script set here.
		if(nAutoIndex > -1) {
			strScript = page.strScript;
			autoPlay(-1);
		}
		
		// BGM
		if(!TextUtils.isEmpty(page.strBgm)) {
			if(mBgmPlayer != null) {
				// The music option is read from preferences here rather than from isBgm.
				if(UPreferences.getBoolean(ViewerActivity.this, getString(R.string.pref_option_bgm), true)) {
					if(UDefine.isSharedFile(page.strBgm)) {			
						mBgmPlayer.play(UDefine.SHARED_PATH(ViewerActivity.this) + Util.getHashCode(page.strBgm), true);
					}else {			
						mBgmPlayer.play(UDefine.RES_PATH(ViewerActivity.this) + Util.getHashCode(page.strBgm), true);
					}
				}
			}			
		}
		// 배경이미지
		int nPos = page.strBg.indexOf(".");
		if(nPos > -1) {
			if(UDefine.isSharedFile(page.strBg)) {			
				setImageData(lay_bg, iv_bg, UDefine.SHARED_PATH(ViewerActivity.this), page.strBg);
			}else {			
				setImageData(lay_bg, iv_bg, UDefine.RES_PATH(ViewerActivity.this), page.strBg);
			}							
			// The background fades in only when it changes to a non-empty name; the same file on
			// consecutive lines shows without a fade.
			if(strBufBg.equals(page.strBg)) {
				page.isBgFadeIn = false;
			}else if(TextUtils.isEmpty(page.strBg)) {
				page.isBgFadeIn = false;
			}else {
				page.isBgFadeIn = true;
			}			
		}else {
			iv_bg.setVisibility(View.INVISIBLE);
			lay_bg.setTag("");
		}
		
		strBufBg = page.strBg;
		
		if(page.isBgFadeIn) {
			iv_bg.startAnimation(ani_fade_in);						
		}				
		
		// 캐릭터 파일		
		if(page.strCter.indexOf(".") > -1) {
			if(UDefine.isSharedFile(page.strCter)) {			
				setImageData(lay_cter, iv_cter, UDefine.SHARED_PATH(ViewerActivity.this), page.strCter);
			}else {			
				setImageData(lay_cter, iv_cter, UDefine.RES_PATH(ViewerActivity.this), page.strCter);
			}						
		}else {
			iv_cter.setVisibility(View.INVISIBLE);
			lay_cter.setTag("");
		}			
		
		// extra
		if(page.strExtra.indexOf(".") > -1) {
			if(UDefine.isSharedFile(page.strExtra)) {
				setImageData(lay_extra, iv_extra, UDefine.SHARED_PATH(ViewerActivity.this), page.strExtra);
			}else {			
				setImageData(lay_extra, iv_extra, UDefine.RES_PATH(ViewerActivity.this), page.strExtra);
			}			
		}else {
			iv_extra.setVisibility(View.INVISIBLE);
			lay_extra.setTag("");
		}	
		
		// effect
		if(page.strEff.indexOf(".") > -1) {
			if(UDefine.isSharedFile(page.strEff)) {
				setImageData(lay_eff, iv_eff, UDefine.SHARED_PATH(ViewerActivity.this), page.strEff);
			}else {			
				setImageData(lay_eff, iv_eff, UDefine.RES_PATH(ViewerActivity.this), page.strEff);
			}			
		}else {
			iv_eff.setVisibility(View.INVISIBLE);
			lay_eff.setTag("");
		}			
		
		// Layer names and positions come from the talk page in talk mode and from the reply in
		// choice mode.
		String strCter = "";
		String strExtra = "";
		String strEffect = "";
		int nCterPos = -1;
		int nExtraPos = -1;
		if(nPageMode == PAGE_TALK) {
			strCter = mCurrentPage.strCter;
			strExtra = mCurrentPage.strExtra;
			strEffect = mCurrentPage.strEff;
			nCterPos = mCurrentPage.nCterPos;
			nExtraPos = mCurrentPage.nExtraPos;
		}else if(nPageMode == PAGE_CHOICE) {
			strCter = mCurrentReply.strCter;
			strExtra = mCurrentReply.strExtra;
			strEffect = mCurrentReply.strEff;
			nCterPos = mCurrentReply.nCterPos;
			nExtraPos = mCurrentReply.nExtraPos;
		}
		
		// During a background fade-in every layer stays hidden; the fade-in's end calls displayNPC
		// to show them.
		if(page.isBgFadeIn) {
			lay_cter.setVisibility(View.INVISIBLE);
			lay_extra.setVisibility(View.INVISIBLE);
			iv_eff.setVisibility(View.INVISIBLE);
		}else {
			// 캐릭터 파일		
			if(strCter.indexOf(".") < 0) {			
				lay_cter.setVisibility(View.INVISIBLE);
			}					
			// extra 파일		
			if(strExtra.indexOf(".") < 0) {			
				lay_extra.setVisibility(View.INVISIBLE);
			}							
			// effect 파일		
			if(strEffect.indexOf(".") < 0) {			
				iv_eff.setVisibility(View.INVISIBLE);
			}				
		}				
		
		// 캐릭터 좌우 추가 이펙트
		iv_cter_left.setVisibility(View.GONE);
		iv_cter_right.setVisibility(View.GONE);
		if(nCterPos == 1) {
			iv_cter_right.setVisibility(View.INVISIBLE);	
		}else if(nCterPos == 2) {
			iv_cter_left.setVisibility(View.INVISIBLE);
		}					
		// extra 파일
		iv_extra_left.setVisibility(View.GONE);
		iv_extra_right.setVisibility(View.GONE);
		if(nExtraPos == 1) {
			iv_extra_right.setVisibility(View.INVISIBLE);	
		}else if(nExtraPos == 2) {
			iv_extra_left.setVisibility(View.INVISIBLE);
		}
		
		// Names containing any of three name forms get the nickname when the option is on and a
		// nickname is set; a name equal to the literal 나 is replaced entirely.
		if(TextUtils.isEmpty(page.strName)) {
			tv_name.setVisibility(View.GONE);
		}else {
			tv_name.setVisibility(View.VISIBLE);
			
			String strTemp = page.strName;
			String strGetName = getString(R.string.girl_name);
			if(!TextUtils.isEmpty(strGetName)) {
				// This local shadows the field and reads the option straight from preferences.
				boolean isNickName = UPreferences.getBoolean(ViewerActivity.this, getString(R.string.pref_option_nickname), true);
				String strNick = UPreferences.getString(ViewerActivity.this, getString(R.string.pref_user_nickname));
				if(isNickName && !TextUtils.isEmpty(strNick)) {
					// 이름에도 닉네임 적용
					strTemp = page.strName.replace(getString(R.string.girl_name), strNick);
					strTemp = strTemp.replace(getString(R.string.girl_name1), strNick);
					strTemp = strTemp.replace(getString(R.string.girl_name2), strNick);
					if(strTemp.equals("나")) {
						strTemp = strTemp.replace("나", strNick);
					}
				}
			}
			tv_name.setText(strTemp);			
			
		}
		
		// 텍스트를 마지막에..
		if(!TextUtils.isEmpty(page.strScript)) {
			// 이름 옵션 여부
			String strScript = page.strScript;
			if(isNickName && !TextUtils.isEmpty(strNickName)) {		
				strScript = strScript.replace(getString(R.string.girl_name), strNickName);
				strScript = strScript.replace(getString(R.string.girl_name1), strNickName);
				strScript = strScript.replace(getString(R.string.girl_name2), strNickName);
			}
			SpannableStringBuilder ssb = new SpannableStringBuilder(strScript);
			ssb.setSpan(new ForegroundColorSpan(0),
					0, strScript.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tv_msg.setText(ssb);
		}						
		// The message box is hidden until displayNPCMsg shows it.
		lay_msg.setVisibility(View.GONE);	
		
		// Without a background fade the layers and text appear at once; with one, onAnimationEnd
		// shows them.
		if(!page.isBgFadeIn) {
			displayNPC();
		}		
		// 진동
		if(page.nVib > 0) {
			if(UPreferences.getBoolean(ViewerActivity.this, getString(R.string.pref_option_vib), true)) {
				playVibrator(page.nVib);
			}
		}		
		
		
		
	}
	
	/**
	 * Marks an ending image as seen and toasts the first time it appears, then loads the file into
	 * the view. The layout's tag holds the last loaded name, so the same image is not reloaded; an
	 * empty tag first shows a blank placeholder. The tag is set only after a successful load, and
	 * loading is skipped once the activity is finishing.
	 */
	public void setImageData(LinearLayout layout, ImageView view, String strPath, String strFile) {
		for(String str : mEnddingImageList) {
			if(str.equals(strFile)) {
				if(!UPreferences.getBoolean(this, getString(R.string.pref_event_img) + str)) {
					UPreferences.setBoolean(this, getString(R.string.pref_event_img) + str, true);
					showToast(getString(R.string.toast_event_photo));
				}
			}
		}		
		
		// Local files are named by Util.getHashCode of the script's file name, so the path is
		// built from that value rather than the name itself.
		final String imgName = Util.getHashCode(strFile);
		view.setVisibility(View.VISIBLE);
		if(TextUtils.isEmpty(imgName)) {
			view.setImageResource(R.drawable.empty);			
		}else {
			String tag = (String) layout.getTag();
			if(tag != null && tag.equals(imgName)) {
				return;
			}else {
				if(!isFinishing()) {													
					if(TextUtils.isEmpty(tag)) {
						view.setImageResource(R.drawable.empty);	
					}
					
					// Memory and disk caching are both off, so each load reads the downloaded file
					// afresh.
					mGlide.load(strPath + imgName)							
					.asBitmap()							
					.skipMemoryCache(true)
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.into(new SimpleTarget<Bitmap>() {			                
						@Override
						public void onResourceReady(Bitmap resource,
					            GlideAnimation<? super Bitmap> glideAnimation) {			                	
							layout.setTag(imgName);							
							view.setImageBitmap(resource);
		                }
						@Override
						public void onLoadFailed(Exception e, Drawable errorDrawable) {
							view.setImageResource(R.drawable.empty);		
						}		                    
		            });		
				}
			}
		}
	}
	
	/**
	 * Reveals each layer whose file name contains a dot, for the talk page or the reply depending
	 * on the mode, then starts the message.
	 */
	private void displayNPC() {		
		String strCter = "";
		String strExtra = "";
		String strEffect = "";
		if(nPageMode == PAGE_TALK) {
			if(mCurrentPage != null) {
				strCter = mCurrentPage.strCter;
				strExtra = mCurrentPage.strExtra;		
				strEffect = mCurrentPage.strEff;
			}
		}else if(nPageMode == PAGE_CHOICE) {
			if(mCurrentReply != null) {
				strCter = mCurrentReply.strCter;
				strExtra = mCurrentReply.strExtra;		
				strEffect = mCurrentReply.strEff;
			}
		}
		
		// 캐릭터 출력		
		if(strEffect.indexOf(".") > -1)
			iv_eff.setVisibility(View.VISIBLE);	
		if(strExtra.indexOf(".") > -1)
			lay_extra.setVisibility(View.VISIBLE);	
				
		// 캐릭터 파일		
		if(strCter.indexOf(".") > -1)
			lay_cter.setVisibility(View.VISIBLE);
		
		displayNPCMsg();		
	}
	
	/**
	 * Shows the message box, starts the typing ticks, shows the name bar only when there is a
	 * name, and plays the line's sound when the sound option is on, stopping any sound still
	 * playing first.
	 */
	private void displayNPCMsg() {	
		lay_msg.setVisibility(View.VISIBLE);	
		iv_touch.setVisibility(View.GONE);	
		
		// 텍스트		
		m_autoText.postDelayed(callNextText, TEXT_TIME);
		
		String strSound = "";
		String strName = "";
		if(nPageMode == PAGE_TALK) {
			strSound = mCurrentPage.strSound;
			strName = mCurrentPage.strName;
		}else if(nPageMode == PAGE_CHOICE) {
			strSound = mCurrentReply.strSound;
			strName = mCurrentReply.strName;
		}		
		// 이름
		if(TextUtils.isEmpty(strName)) {
			lay_name.setVisibility(View.GONE);
		}else {
			lay_name.setVisibility(View.VISIBLE);
		}		
		
		// 사운드
		if(!TextUtils.isEmpty(strSound)) {	
			if(mSoundPlayer != null) {
				mSoundPlayer.stop();
				if(UPreferences.getBoolean(ViewerActivity.this, getString(R.string.pref_option_sound), true)) {
					if(UDefine.isSharedFile(strSound)) {			
						mSoundPlayer.play(UDefine.SHARED_PATH(ViewerActivity.this) + Util.getHashCode(strSound), false);
					}else {			
						mSoundPlayer.play(UDefine.RES_PATH(ViewerActivity.this) + Util.getHashCode(strSound), false);
					}
				}
			}			
		}		
	}		
	
	/**
	 * One typing step: reveals TEXT_COUNT more characters by moving the transparent span's start,
	 * and posts the next tick until the whole line is visible, then shows the touch indicator.
	 * Example: "Hello" shows 1 to 4 characters on successive ticks and the full word with the
	 * indicator on the fifth.
	 */
	private void nextNPCText() {				
		// Keeps the page index inside the list.
		if(mBookData.mPageDataList.size() - 1 < nCurPageIndex) {
			nCurPageIndex = mBookData.mPageDataList.size() - 1;
		}
		
		nNPCMsgIndex+=TEXT_COUNT;
		
		
		if(nPageMode == PAGE_TALK) {
			strScript = mCurrentPage.strScript;
		}else if(nPageMode == PAGE_CHOICE) {
			strScript = mCurrentReply.strScript;
		}
		
		// 이름 옵션 여부
		if( isNickName && !TextUtils.isEmpty(strNickName)) {	
			strScript = strScript.replace(getString(R.string.girl_name), strNickName);
			strScript = strScript.replace(getString(R.string.girl_name1), strNickName);
			strScript = strScript.replace(getString(R.string.girl_name2), strNickName);
		}
		
		if(strScript.length() > nNPCMsgIndex) {
			SpannableStringBuilder ssb = new SpannableStringBuilder(strScript);
			ssb.setSpan(new ForegroundColorSpan(0),
					nNPCMsgIndex, strScript.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tv_msg.setText(ssb);
			m_autoText.postDelayed(callNextText, TEXT_TIME);			
		}else {
			tv_msg.setText(strScript);
			m_autoText.removeCallbacks(callNextText);
			iv_touch.setVisibility(View.VISIBLE);			
		}
	}	
		
	/**
	 * 	Animtaion
	 */

	@Override
	public void onAnimationEnd(Animation animation) {
		// Animation ends drive the story flow; a fade-out ending advances the script.
		if(animation.equals(ani_fade_in)) {
			displayNPC();
		}else if(animation.equals(ani_fade_out)) {
			nextScript();			
		}else if(animation.equals(ani_left_in)) {
			// The title stays on screen for 1 s between sliding in and sliding out.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					tv_title.startAnimation(ani_left_out);							
				}
			}, 1000);			
		}else if(animation.equals(ani_left_out)) {
			readChapter();			
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}	
	

	/**
	 *	Button Click Events	 * 
	 */
	
	@Override
	public void onClick(View v) {
		switch ( v.getId() ) {		
		case R.id.lay_viewer :
			viewerClick();
			break;	
		
		case R.id.iv_option :
			// Option View
			startOptionActivity();
			break;
			
		// The auto button cycles 0, 1, -1 and back to 0, and the choice is saved for later
		// chapters.
		case R.id.iv_auto :		
			nAutoIndex++;
			if(nAutoIndex > 1) {
				nAutoIndex = -1;
			}
			UPreferences.setInt(this, getString(R.string.pref_auto), nAutoIndex);
			setAutoDisplay();			
			
			// Switching to 0 advances at once if the line is complete; otherwise nAutoCount 1 with
			// max 0 makes autoPlay post its first tick.
			if( nAutoIndex == 0 ) {
				if( iv_touch.getVisibility() == View.VISIBLE ) {
					viewerClick();
				}else {
					nAutoCount = 1;
					autoPlay(0);
				}
			}				
			
			break;	
			
		default :
			break;
		}
	}	
	
	/**
	 * A tap first completes a line still typing; on a complete line it either fades the character
	 * out or advances at once.
	 */
	public void viewerClick() {
		if( isFadeOut || isStoryStart) {
			return;
		}								
		
		// 텍스트 출력 중이면 전체 텍스트 표시
		if(iv_touch.getVisibility() != View.VISIBLE || pb_loading.getVisibility() != View.GONE) {
				
			String strScript = "";			
			if(nPageMode == PAGE_TALK) {
				if(mCurrentPage != null) {
					strScript = mCurrentPage.strScript;
				}else {
					return;					
				}				
			}else if(nPageMode == PAGE_CHOICE) {
				if(mCurrentReply != null) {
					strScript = mCurrentReply.strScript;		
				}else {
					return;					
				}				
			}	
			
			// 이름 옵션 여부
			if( isNickName && !TextUtils.isEmpty(strNickName)) {	
				strScript = strScript.replace(getString(R.string.girl_name), strNickName);
				strScript = strScript.replace(getString(R.string.girl_name1), strNickName);
				strScript = strScript.replace(getString(R.string.girl_name2), strNickName);
			}
			
			nNPCMsgIndex = strScript.length();			
			iv_touch.setVisibility(View.GONE);	
			
			if(touchAnimation != null) {
				if(touchAnimation.isRunning()) {
					touchAnimation.stop();					
				}
			}						
			
			return;
		}else {		
			// Fades the character out only when the current line has one and the next line has
			// none: in talk mode the next page of a page with no event, in choice mode the next
			// reply or, after the last reply, the next page.
			if(nPageMode == PAGE_TALK) {
				if(mCurrentPage != null 
						&& !TextUtils.isEmpty(mCurrentPage.strCter)
						&& mBookData.mPageDataList.size() > nCurPageIndex + 1 
						&& mCurrentPage.mEventData == null ) {
					isFadeOut = TextUtils.isEmpty(mBookData.mPageDataList.get(nCurPageIndex + 1).strCter);
				}
			}else {
				if(mCurrentReply != null 
						&& !TextUtils.isEmpty(mCurrentReply.strCter)) {
					if(mEventData.mChoiceDataList.get(nChoiceIndex).mReplyDataList.size() > nReplyCount + 1) {
						isFadeOut = TextUtils.isEmpty(mEventData.mChoiceDataList.get(nChoiceIndex).mReplyDataList.get(nReplyCount + 1).strCter);
					}else {
						if(mBookData.mPageDataList.size() > nCurPageIndex + 1 ) {
							isFadeOut = TextUtils.isEmpty(mBookData.mPageDataList.get(nCurPageIndex + 1).strCter);
						}
					}
				}
			}
		}				
		
		// The fade-out's end calls nextScript; without a fade a pending auto tick is cancelled so
		// it cannot advance a second time.
		if(isFadeOut) {			
			if(lay_cter.getVisibility() == View.VISIBLE)
				iv_cter.startAnimation(ani_fade_out);
			if(lay_extra.getVisibility() == View.VISIBLE)
				iv_extra.startAnimation(ani_fade_out);
		}else {
			m_autoPlay.removeCallbacks(callNextPlay);		
			nextScript();
		}
	}
	
	/**
	 * Applies the picked choice: quarter events save its heart point as the branch chapter id that
	 * loadChapterData consumes, and with nIndex 1 the choice also becomes the voice index. In a
	 * call event the choice equal to nIndex opens the call screen with request code 400; anything
	 * else shows the choice's replies.
	 */
	private void onChoiceClick() {
		
		int nHeartPoint = mEventData.mChoiceDataList.get(nChoiceIndex).nHeartPoint;
		nReplyTotal = mEventData.mChoiceDataList.get(nChoiceIndex).mReplyDataList.size();
		lay_choice.setVisibility(View.GONE);
		nPageMode = PAGE_CHOICE;
		
		// 분기 회차 저장
		if(mEventData.nType == EventData.EVENT_QUARTER || mEventData.nType == EventData.EVENT_QUARTER1) {
			UPreferences.setString(this, getString(R.string.pref_quarter), "" + nHeartPoint);
			if(mEventData.nIndex == 1) {
				nVoiceIndex = nChoiceIndex;
				UPreferences.setInt(this, getString(R.string.pref_quarter_cter), nVoiceIndex);
			}
		}		
		
		if(mEventData.nType == EventData.EVENT_TEL_SEND) {
			// 전화
			if(mEventData.nIndex == nChoiceIndex) {
				strTelSoundUrl = mEventData.mChoiceDataList.get(nChoiceIndex).strSound;
				startTelActivity(400);
			}else {	
				setDisplay();
			}
		}else {
			setDisplay();
		}
	}
	
	public void onChoiceClicked(View v) {
		lay_choice.setVisibility(View.GONE);
		// Each choice button's tag must hold its index as a decimal string, or parsing throws.
		nChoiceIndex = Integer.parseInt((String) v.getTag());
		onChoiceClick();	
	}	
	
	/**
	 * Decodes a server reply and, for type 10, decides between payment and download. The bytes are
	 * tried as Base64 and then decrypted; if either step throws, the raw text is used as it is.
	 */
	public void onCallResult(int nType, byte[] result) {
		if(result != null) {
			String temp = new String(result);
			try {
				byte[] output = Base64.decode(result, Base64.DEFAULT);
				if(output != null) {
					temp = new String(Util.getByteDecrypt(output));
				}				
			}catch(Exception e) {
				
			}		
			
			pb_loading.setVisibility(View.GONE);
				
			if(nType == 10) {
				try {
					JSONObject object = new JSONObject(temp);								
					// Missing fields fall back to "error" for state and episode and "N" for the
					// flags.
					String strState = UJson.getString(object, "state", "error");				
					String strEpisodeNo = UJson.getString(object, "episode", "error");
					String strCharge = UJson.getString(object, "charge", "N");
					String strEnding = UJson.getString(object, "isendding", "N");
					String gacha = UJson.getString(object, "isgachaepisode", "N");							
					
					boolean isCharge = strCharge.equals("Y");
					isEnding = strEnding.equals("Y");		
					isGachaEpisode = gacha.equals("Y");
					
					if(strState.equals("success")) {
						String strNid = UJson.getString(object, "nid", "");			
						
						boolean check = isCharge;
						// 광고 회차로 결제 확인
						if(!check) {
							if(nAdType == 5) {
								if(UDefine.AD_VIDEO_AD_FREE_NO == UUtil.getInteger(strChapterID)) {
									check = true;
								}
							}
						}						
						
						// A chapter not marked charged and not unlocked by ad type 5 goes to
						// payment when its id is at least the charge index. Example: charge index
						// 10 and chapter 12 with charge "N" open payment.
						if(!check && UUtil.getInteger(strChapterID) >= UPreferences.getInt(ViewerActivity.this, getString(R.string.pref_charge_index))) {
							startActivityForResult(new Intent(ViewerActivity.this, PaymentActivity.class), 10002);
							UPreferences.setBoolean(this, getString(R.string.pref_full_version_payment), false);
						}else {						
							startBookdown(strNid, strEpisodeNo);
						}																				
					}else {
						showUDialog(DIALOG_DATA_ERROR);
					}
				}catch ( Exception e ) {
					showUDialog(DIALOG_DATA_ERROR);
				}
			}		
			
		}else if(nType == 10) {
			showUDialog(DIALOG_DATA_ERROR);
		}
	}	
	
	
	/**
	 *	Event Proc  * 
	 */
	
	private void nextScript() {
		// In talk mode the last page ends the chapter, a page with choices enters choice mode, and
		// any other page moves to the next. In choice mode the reply counter advances first and
		// the event type picks how to continue.
		if(nPageMode == PAGE_TALK) {
			if(nCurPageIndex + 1 == mBookData.mPageDataList.size()) {
				endChapter();
			}else {		
				if(mBookData.mPageDataList.size() <= nCurPageIndex) {
					return;
				}
				if (mBookData.mPageDataList.get(nCurPageIndex).mEventData != null 
						&& mBookData.mPageDataList.get(nCurPageIndex).mEventData.mChoiceDataList.size() > 0) {
					// 선택 시작 분기 처리
					nPageMode = PAGE_CHOICE;
					nReplyCount = 0;
				}
				
				if(nPageMode == PAGE_CHOICE) {
					setEventChoice();
				}else {					
					loadNextPage();
				}			
			}
		}else if(nPageMode == PAGE_CHOICE){
			nReplyCount++;
			int nProc = NEXT_LOAD_PAGE;  // 0 = page inc, 1 = talk, 2 = reload reply, 3 = sms receive
			
			// Random select and message send count each tap against nSelectCount and show a random
			// reply meanwhile. Example: with 3, the first two taps show random replies and the
			// third loads the next page, or for message send opens the reply dialog.
			if(mEventData.nType == EventData.EVENT_RANDOM_SELECT) { //다이얼 콜			
				nTouchCount++;
				if(nTouchCount == mEventData.nSelectCount) {
					nTouchCount = 0;
					nProc = NEXT_LOAD_PAGE;		
				}else {
					nReplyCount = UUtil.getRand(nReplyTotal);
					nProc = NEXT_PAGE_CHOICE;					
				}
			}else if(mEventData.nType == EventData.EVENT_SMS_SEND) { //발신 SMS			
				nTouchCount++;
				if(nTouchCount == mEventData.nSelectCount) {
					nTouchCount = 0;
					nProc = NEXT_SMS_RECEIVE;			
				}else {
					nReplyCount = UUtil.getRand(nReplyTotal);
					nProc = NEXT_PAGE_CHOICE;					
				}
			}else {			
				// 일반 Reply 처리
				if(nReplyTotal > nReplyCount) {
					nProc = NEXT_PAGE_CHOICE;
				}else {
					
					// Forced choices advance only when the chosen index equals nIndex; any other
					// choice returns to the talk page that holds the event, so the choices come
					// back on the next tap. The count variant needs the right choice nSelectCount
					// times.
					if(mEventData.nType == EventData.EVENT_COERCION_CHOICE) {
						if(nChoiceIndex == mEventData.nIndex) {
							nProc = NEXT_LOAD_PAGE;
						}else {
							nProc = NEXT_PAGE_TALK;
						}
					}else if(mEventData.nType == EventData.EVENT_COERCION_COUNT_CHOICE) {
						if(nChoiceIndex == mEventData.nIndex) {					
							nTouchCount++;
							if(nTouchCount == mEventData.nSelectCount) {
								nTouchCount = 0;
								nProc = NEXT_LOAD_PAGE;
							}else {
								nProc = NEXT_PAGE_TALK;
							}					
						}else {
							nProc = NEXT_PAGE_TALK;
						}
					}					
				}
			}
			
			switch(nProc) {
			case NEXT_LOAD_PAGE : loadNextPage();
				break;
			case NEXT_PAGE_TALK : nPageMode = PAGE_TALK;
					setDisplay();
					break;
			case NEXT_PAGE_CHOICE :	nPageMode = PAGE_CHOICE; 
					setDisplay();
					break;
			case NEXT_SMS_RECEIVE :
				showUDialog(DIALOG_SMS_SEND_REPLY);
				playVibrator(1000);
				
				break;
			}
		}		
		
		// Cleared on every path so taps are accepted again.
		isFadeOut = false;
	}
	
	/**
	 * Past the last page the index is clamped and nothing new is shown; endChapter is reached
	 * through nextScript's last-page check.
	 */
	private void loadNextPage() {
		nCurPageIndex++;
		if(nCurPageIndex >= mBookData.mPageDataList.size()) {
			nCurPageIndex = mBookData.mPageDataList.size() - 1;
		}else {
			nPageMode = PAGE_TALK;		
			setDisplay();
		}
	}	
	
	/**
	 * Clears the screen, advances the ad, and requests the next chapter; the page index and save
	 * run before the reply arrives, so startBookdown finds the new chapter saved at page 0 and
	 * starts there.
	 */
	private void nextChapter() {
		if(!TextUtils.isEmpty(mBookData.strNextChapterID)) {
			pb_play_loading.setProgress(0);
			iv_bg.setVisibility(View.INVISIBLE);
			lay_cter.setVisibility(View.INVISIBLE);
			lay_extra.setVisibility(View.INVISIBLE);
			iv_eff.setVisibility(View.INVISIBLE);
			if(mNativeAdControl != null) {
				mNativeAdControl.nextAdShow();
			}
			loadChapterData(mBookData.strNextChapterID);
			nCurPageIndex = 0;
			saveData();
		}
	}
	
	private void startOptionActivity() {
		startActivity(new Intent(this, OptionActivity.class));
	}	
	
	/**
	 * Every code except 200 passes choice 0's script as the message reply; 200 reuses the reply
	 * kept from the last call.
	 */
	private void startSmsActivity(int requestCode) {
		if(requestCode != 200) {
			strSmsReply = mEventData.mChoiceDataList.get(0).strScript;
		}				
		
		Intent intent = new Intent(this, SmsFragmentActivity.class);
		intent.putExtra(getString(R.string.extra_activity_type), requestCode);
		intent.putExtra(getString(R.string.extra_chapterid), strChapterID);
		intent.putExtra(getString(R.string.extra_cur_page), "" + nCurPageIndex);
		intent.putExtra(getString(R.string.extra_cter_name), strCterName);		
		intent.putExtra(getString(R.string.extra_sms_reply), strSmsReply);
		intent.putExtra(getString(R.string.extra_sms_type), SmsFragmentActivity.SMS_EPISODE);
		startActivityForResult(intent, requestCode);
	}			
	
	private void startTelActivity(int requestCode) {
		Intent intent = new Intent(this, TelFragmentActivity.class);
		intent.putExtra(getString(R.string.extra_activity_type), requestCode);
		intent.putExtra(getString(R.string.extra_chapterid), strChapterID);
		intent.putExtra(getString(R.string.extra_cur_page), "" + nCurPageIndex);
		intent.putExtra(getString(R.string.extra_cter_name), strCterName);
		intent.putExtra(getString(R.string.extra_sound_url), strTelSoundUrl);
		// The sound URL is used for one call screen only.
		strTelSoundUrl = "";
		startActivityForResult(intent, requestCode);
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// Code 100 follows the message send screen: on success a zero nSelectCount becomes
		// getRand(10) plus 3 and a random reply of choice 0 is shown, otherwise the next page
		// loads.
		if(requestCode == 100) {						
			if(resultCode == Activity.RESULT_OK) {
				iv_touch.setVisibility(View.VISIBLE);
				
				if(mEventData.nSelectCount == 0) {
					mEventData.nSelectCount = UUtil.getRand(10) + 3;
				}
				nReplyTotal = mEventData.mChoiceDataList.get(0).mReplyDataList.size();				
				if(nReplyTotal > 0) {
					nReplyCount = UUtil.getRand(nReplyTotal);
					setDisplay();
				}else {
					loadNextPage();
				}				
			}else {
				loadNextPage();
			}			
		}else if(requestCode == 200) {
			// Code 200 ends the message reply screen and always moves on.
			loadNextPage();					
		}else if(requestCode == 300) {
			// Code 300 follows a received message: on success replies of choice 0 play from the
			// first, otherwise the next page loads.
			if(resultCode == Activity.RESULT_OK) {
				iv_touch.setVisibility(View.VISIBLE);				
				nReplyTotal = mEventData.mChoiceDataList.get(0).mReplyDataList.size();
				nReplyCount = 0;
				setDisplay();
			}else {
				loadNextPage();
			}
		}else if(requestCode == 400) {
			// Code 400 returns from an outgoing call and shows the chosen choice's replies.
			setDisplay();
		}else if(requestCode == 500) {	
			// Code 500 returns from an incoming call: accepted picks choice 0, declined choice 1,
			// other results keep choice 0 from setEventChoice; a missing choice gives zero
			// replies.
			if(resultCode == RESULT_OK) {
				nChoiceIndex = 0;
			}else if(resultCode == RESULT_CANCELED) {
				nChoiceIndex = 1;
			}			
			iv_touch.setVisibility(View.VISIBLE);
			try {
				nReplyTotal = mEventData.mChoiceDataList.get(nChoiceIndex).mReplyDataList.size();
			}catch(Exception e) {
				nReplyTotal = 0;
			}			
			nReplyCount = 0;
			setDisplay();			
		}else if(requestCode == 10002) {
			if(resultCode == Activity.RESULT_OK) {
				loadChapterData(strChapterID);
			}else if(resultCode == Activity.RESULT_CANCELED) {
				finish();
			}
		}	
	}	
	
	@Override
	public void onClick(UDialog dlg, int nButtonIndex) {
		// OK closes the screen for error, ending and gacha dialogs, and for message dialogs opens
		// the message screen with code 200 or 300.
		if(nButtonIndex == UDialog.BUTTON_OK) {
			if(nDialogType != DIALOG_TIMEOUT && nDialogType != DIALOG_DISCONNECT
					&& nDialogType != DIALOG_DATA_ERROR && nDialogType != DIALOG_ENDDING
					&& nDialogType != DIALOG_GACHA_EPISODE) {
				if(nDialogType == DIALOG_SMS_SEND_REPLY) {
					startSmsActivity(200);
				}else if(nDialogType == DIALOG_SMS_RECEIVE) {
					startSmsActivity(300);
				}
			}else {				
				finish();			
			}
		}else if(nButtonIndex == UDialog.BUTTON_NO) {
			// On the ending dialog the two buttons close the screen with RESULT_OK or
			// RESULT_CANCELED; on the message send dialog one opens the message screen with code
			// 100 and the other skips to the next page.
			if(nDialogType != DIALOG_ENDDING) {
				if(nDialogType == DIALOG_SMS_SEND) {
					startSmsActivity(100);
				}
			}else {
				setResult(RESULT_OK);
				finish();
			}
		}else if(nButtonIndex == UDialog.BUTTON_YES) {
			if(nDialogType != DIALOG_ENDDING) {
				if(nDialogType == DIALOG_SMS_SEND) {
					loadNextPage();
				}
			}else {
				setResult(RESULT_CANCELED);
				finish();
			}
		}	
	}
	
	private void playVibrator(int millisecond) {
		Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Vibrates for the given number of milliseconds.
		v.vibrate(millisecond);
	}
	
	@Override
	public void onPlayerState(UMediaPlayer player, int state) {
		
	}
	
	/**
	 *	setDownload	  
	 */	
	
    private void setDownList(Hashtable<String, String> configs,  String strFileName) {    
    	// Only the key matters; putting a name twice keeps one entry, so each file is queued once.
    	configs.put(strFileName, "ok"); 
    }    
}
