package com.brivirio.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * 사운드 재생 (BGM, 효과음, 전화 연출)
 *
 * 상태값: 0 없음, 1 정지, 2 재생(준비중 포함), 3 재생 완료, 4 일시정지, 8 에러
 * 리스너에는 3(재생 완료 또는 stop()으로 끊김)과 8(에러)만 메인 루퍼로 post 해서 알린다.
 */
public class UMediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public interface OnUMediaPlayerListener {
		void onPlayerState(UMediaPlayer player, int state);
	}

	public static final int STATE_NONE = 0;
	public static final int STATE_STOP = 1;
	public static final int STATE_PLAY = 2;
	public static final int STATE_COMPLETE = 3;
	public static final int STATE_PAUSE = 4;
	public static final int STATE_ERROR = 8;

	private Context mContext;
	private MediaPlayer mPlayer;
	private OnUMediaPlayerListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private String strPath;		// 마지막 재생 소스
	private boolean isAsset;
	private boolean isLoop;
	private boolean isPrepared;
	private boolean isLastError;	// 직전 재생도 에러였는지 (에러 무한반복 방지)
	private int nState = STATE_NONE;
	private int nReportState;

	private final Runnable callReport = new Runnable() {
		@Override
		public void run() {
			if (mListener != null) mListener.onPlayerState(UMediaPlayer.this, nReportState);
		}
	};

	public UMediaPlayer(Context context) {
		this.mContext = context;
	}

	public void setOnUMediaPlayerListener(OnUMediaPlayerListener listener) {
		this.mListener = listener;
	}

	// 파일 경로 또는 content:// URI
	public void play(String strPath, boolean isLoop) {
		this.strPath = strPath;
		this.isAsset = false;
		this.isLoop = isLoop;
		startPlay();
	}

	public void assetPlay(String strName) {
		assetPlay(strName, false);
	}

	public void assetPlay(String strName, boolean isLoop) {
		this.strPath = strName;
		this.isAsset = true;
		this.isLoop = isLoop;
		startPlay();
	}

	// 마지막 소스를 처음부터 다시 재생
	public void play() {
		if (this.strPath != null) startPlay();
	}

	public void pause() {
		if (this.nState != STATE_PLAY) return;
		// While preparing, the player has not started yet, so only the state flips; onPrepared
		// then sees 4 and does not start.
		if (this.isPrepared) this.mPlayer.pause();
		this.nState = STATE_PAUSE;
	}

	public void restart() {
		if (this.nState != STATE_PAUSE) return;
		this.nState = STATE_PLAY;
		if (this.isPrepared) this.mPlayer.start();
	}

	// 재생(준비/일시정지 포함) 중이었으면 멈추고 3 을 post 한다. 그 전에 새 재생이 시작되면 취소된다.
	public void stop() {
		if (this.nState != STATE_PLAY && this.nState != STATE_PAUSE) return;
		release();
		this.nState = STATE_STOP;
		report(STATE_COMPLETE, 0);
	}

	public void destory() {
		// Pending reports and the listener are cleared first, so nothing is reported after
		// destroy.
		this.mHandler.removeCallbacks(this.callReport);
		this.mListener = null;
		release();
		this.nState = STATE_NONE;
	}

	public int getPlayState() {
		return this.nState;
	}

	private void startPlay() {
		// Drop any 3 or 8 still queued from the previous source, so a stale report never arrives
		// after the new play has started.
		this.mHandler.removeCallbacks(this.callReport);
		release();
		// Set before prepareAsync: onPrepared starts playback only while the state is still 2, so
		// a pause() during preparation keeps it silent.
		this.nState = STATE_PLAY;
		try {
			this.mPlayer = new MediaPlayer();
			this.mPlayer.setOnPreparedListener(this);
			this.mPlayer.setOnCompletionListener(this);
			this.mPlayer.setOnErrorListener(this);
			if (this.isAsset) {
				AssetFileDescriptor afd = this.mContext.getAssets().openFd(this.strPath);
				try {
					this.mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				} finally {
					// Closed in finally so the descriptor is released even when setDataSource
					// throws.
					afd.close();
				}
			} else if (this.strPath.startsWith("content://")) {
				this.mPlayer.setDataSource(this.mContext, Uri.parse(this.strPath));
			} else {
				this.mPlayer.setDataSource(this.strPath);
			}
			this.mPlayer.setLooping(this.isLoop);
			this.mPlayer.prepareAsync();
		} catch (Exception e) {
			setError();
		}
	}

	private void release() {
		if (this.mPlayer != null) {
			this.mPlayer.release();
			// Callbacks from a released player are ignored, because each one compares mp with
			// mPlayer.
			this.mPlayer = null;
		}
		this.isPrepared = false;
	}

	// 에러: 8 을 알린다. 직전 재생도 에러였으면 1초 무음으로 보고 3 을 알려 흐름을 넘긴다.
	private void setError() {
		release();
		this.nState = STATE_ERROR;
		// Second error in a row: report 3 after 1000 ms instead of 8, so the listener moves on
		// rather than retrying forever.
		if (this.isLastError) report(STATE_COMPLETE, 1000);
		else report(STATE_ERROR, 0);
		this.isLastError = true;
	}

	private void report(int nState, long delay) {
		this.nReportState = nState;
		// Only the latest report is delivered; a newer one replaces one not yet run.
		this.mHandler.removeCallbacks(this.callReport);
		this.mHandler.postDelayed(this.callReport, delay);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mp != this.mPlayer) return;
		this.isPrepared = true;
		// A source that prepared resets the chain, so the next failure reports 8 again.
		this.isLastError = false;
		if (this.nState == STATE_PLAY) mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mp != this.mPlayer) return;
		this.nState = STATE_COMPLETE;
		report(STATE_COMPLETE, 0);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mp == this.mPlayer) setError();
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
		return true;
	}
}
