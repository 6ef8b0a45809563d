/*
 * Application singleton that getInstance returns once onCreate has run; it holds a shared
 * cheat-mode flag and music-volume helpers. setTelSoundValue saves the volume and unmutes if
 * needed, and setUserSoundValue later restores the saved value once.
 */
package com.brivirio;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

public class MyApplication extends Application {

	private static MyApplication mInstance;

	public boolean isCheatMode = false;

	private int nUserSound = -1;	// 전화 화면 전 사용자 미디어 볼륨

	public static MyApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	// 미디어 볼륨 (0: 음소거)
	public int getSoundValue(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	// 전화 화면: 사용자 볼륨을 보관하고, 음소거면 들리게 한다.
	public void setTelSoundValue(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		nUserSound = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (nUserSound == 0) {
			// Half the maximum, at least 1 (max 15 gives 7, max 1 gives 1); flag 0 shows no volume
			// UI.
			am.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(1, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2), 0);
		}
	}

	// 전화 화면 종료: 사용자 볼륨으로 되돌린다.
	public void setUserSoundValue(Context context) {
		// -1 means nothing saved, so restoring twice or without a save does nothing.
		if (nUserSound < 0) return;
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, nUserSound, 0);
		nUserSound = -1;
	}
}
