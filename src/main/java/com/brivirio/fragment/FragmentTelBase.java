/*
 * Runs a simulated phone call screen as a small mode machine. Subclasses build the layout and
 * implement setMode, while this class plays the sounds, runs the call timer and reacts to clicks
 * and player events. A click or the wait timeout only queues nNextMode, and onPlayerState applies
 * it when the player reports completion. Completion while in TEL_END finishes the activity.
 */
package com.brivirio.fragment;

import android.app.Activity;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivirio.MyApplication;
import com.brivirio.signle.delicious.R;
import com.brivirio.util.UMediaPlayer;
import com.fentevia.task.DelayTask;
import com.fentevia.util.UUtil;

public abstract class FragmentTelBase extends Fragment implements View.OnClickListener, UMediaPlayer.OnUMediaPlayerListener {
	private final String TAG = FragmentTelBase.class.getSimpleName();

	protected Activity activity;
	protected String strPageID;
	protected String strName;
	protected String strChapterID;
	protected String strSound;
	protected int nTelType;
	protected int nMode;
	protected int nSaveMode;
	/**
	 * Mode that onPlayerState switches to when the current sound completes.
	 */
	protected int nNextMode;
	protected LinearLayout lay_call, lay_accept;
	protected RelativeLayout lay_accept_call, lay_accept_reject;
	protected RelativeLayout lay_end;
	protected TextView tv_call_time;
	protected TextView tv_calling;
	protected TextView tv_name;

	protected long time;
	/**
	 * True once callPlay has run; endPlay uses it to choose the end sound.
	 */
	public boolean isCall;
	protected boolean isSend;
	protected boolean isTimer;
	/**
	 * Stops a pending wait timeout from acting after the fragment is destroyed.
	 */
	protected boolean isAppExit;

	protected final int TEL_WAIT = 0;
	protected final int TEL_CALL = 1;
	protected final int TEL_END = 2;
	protected final int TEL_RECEIVE = 3;

	private UMediaPlayer mTelPlayer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.activity = getActivity();

		// 음성 처리....
		MyApplication.getInstance().setTelSoundValue(this.activity);
		this.mTelPlayer = new UMediaPlayer (getActivity());
		this.mTelPlayer.setOnUMediaPlayerListener(this);

		// initDisplay must run before setMode, because the subclasses' setMode uses the views it
		// binds. Call types other than 400 and 500 start no mode.
		View view = initDisplay(inflater, container);
		// 400: outgoing call, 500: incoming call
		if (this.nTelType == 400) setMode(TEL_WAIT);
		else if (this.nTelType == 500) setMode(TEL_RECEIVE);

		this.isAppExit = false;

		return view;
	}


	protected abstract View initDisplay(LayoutInflater inflater, ViewGroup container);

	public abstract void setMode(int nMode);

	public abstract void free();

	public void setInitData(int nTelType, String chapterID, String pageID, String strName, String strSound) {
		this.nTelType = nTelType;
		this.strChapterID = chapterID;
		this.strPageID = pageID;
		this.strName = strName;
		this.strSound = strSound;
	}

	/**
	 * Formats seconds as MM:SS, with minutes not wrapped at an hour: 125 gives 02:05 and 3725
	 * gives 62:05.
	 */
	protected String getTime(int time) {
		int nSeconds = time % 60;
		int nMinutes = time / 60;

		String str;
		if (nMinutes < 10) str = "0" + nMinutes;
		else str = "" + nMinutes;

		if(nSeconds < 10) str += ":0" + nSeconds;
		else str += ":" + nSeconds;

		return str;
	}

	@Override
	public void onPause() {
		this.mTelPlayer.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		this.mTelPlayer.restart();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Restores the user sound setting changed in onCreateView. It then stops the timer loop
		// and marks the exit so delayed callbacks do nothing.
		MyApplication.getInstance().setUserSoundValue(this.activity);
		this.mTelPlayer.destory();
		this.isTimer = false;
		this.isAppExit = true;
		free();

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the accept button connects the call; every other clicked view, including reject and
		// hang-up, counts as ending it.
		int nType = 0;
		if (v != null) {
			switch (v.getId()) {
				case R.id.lay_accept_call: nType = 1; break;
			}
		}

		if(nType == 0) {
			// Ending stops the current sound and leaves the switch to TEL_END for onPlayerState;
			// once the call has ended, clicks do nothing.
			if(this.nMode != TEL_END) {
				this.mTelPlayer.stop();
				this.nNextMode = TEL_END;
			}
		} else if(nType == 1) {
			setMode(TEL_CALL);
		}

	}

	@Override
	public void onPlayerState(UMediaPlayer mp, int state) {
		// Completion while ended closes the activity; otherwise it advances to the queued mode. A
		// playback error falls back to a fixed asset.
		if(state == UMediaPlayer.STATE_COMPLETE) {
			if(this.nMode == TEL_END) this.activity.finish();
			else setMode(this.nNextMode);
		} else if(state == UMediaPlayer.STATE_ERROR) {
			this.mTelPlayer.assetPlay("nocall.mp3");
		}
	}

	/**
	 * Schedules a DelayTask with code 1 and delay 300, and re-arms itself on each completion while
	 * isTimer holds, calling callTime on every tick.
	 */
	protected void goTimer() {
		new DelayTask(new DelayTask.OnDelayTaskListener() {
			@Override
			public void onDelayComplte(int what) {
				if(what == 1 && isTimer) {
					callTime();
					goTimer();
				}
			}
		}).execute(1, 300);
	}

	/**
	 * In a connected call this shows whole seconds since time. After the end, each tick toggles
	 * the time view so it blinks, since isTimer stays set until onDestroy.
	 */
	protected void callTime() {
		if (this.nMode == TEL_CALL) {
			int time = (int) ((System.currentTimeMillis() - this.time) / 1000);
			this.tv_call_time.setText(getTime(time));
		} else if (this.nMode == TEL_END) {
			if(this.tv_call_time.getVisibility() == View.VISIBLE) this.tv_call_time.setVisibility(View.GONE);
			else this.tv_call_time.setVisibility(View.VISIBLE);
		}
	}

	protected void endPlay() {
		if(this.isCall == true) this.mTelPlayer.assetPlay("end.mp3");
		else this.mTelPlayer.assetPlay("receive_end.mp3");

		this.tv_calling.setText(R.string.tel_call_end);
	}

	protected void callPlay() {
		// Queues TEL_END so the end state follows once the call sound finishes, and starts the
		// elapsed time from now.
		this.isCall = true;
		this.nNextMode = TEL_END;

		this.mTelPlayer.stop();

		this.mTelPlayer.assetPlay("snd/"+this.strSound);
		this.time = System.currentTimeMillis();
		this.isTimer = true;
		goTimer();
	}

	protected void setVib() {
		Vibrator vibrator = (Vibrator) this.activity.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(500);
	}

	protected void waitPlay() {
		setVib();

		this.mTelPlayer.assetPlay("wait.mp3", true);

		UUtil.getRand(5);
		// After 5000 with code 0, if the call is still waiting and the fragment is not destroyed,
		// this stops the wait tone and queues TEL_CALL so the call connects on its own.
		new DelayTask(new DelayTask.OnDelayTaskListener() {
			@Override
			public void onDelayComplte(int what) {
				if(what == 0 && !isAppExit && nMode == TEL_WAIT) {
					mTelPlayer.stop();
					nNextMode = TEL_CALL;
				}
			}
		}).execute(0, 5000);
	}

	protected void receivePlay() {
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		this.mTelPlayer.stop();
		this.mTelPlayer.play(soundUri.toString(), true);
	}
}
