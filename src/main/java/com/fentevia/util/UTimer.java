/*
 * Countdown that stores the remaining milliseconds on each tick and forwards them, with a fixed
 * freetime value, to an optional listener. isRun reports whether the last tick left time to run,
 * and onFinish resets it to 0 and reports 0.
 */
package com.fentevia.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 타이머 클래스
 *
 */

public class UTimer extends CountDownTimer {

    public interface FreeTimerListener{
        public void getTime(long freetime, long time);
    }

    private FreeTimerListener mFreeTimerListener;
    private TextView tvTimer;
    private long timerTime;
    /**
     * Passed back unchanged with every report; this class never reads it otherwise.
     */
    private long freetime;

    public boolean isRun(){
        if(timerTime > 0){
            return true;
        }else{
            return false;
        }
    }

    public UTimer(long freetime, long millisInFuture, long countDownInterval,FreeTimerListener ftl) {
        super(millisInFuture, countDownInterval);
        this.mFreeTimerListener = ftl;
        this.freetime = freetime;
    }

    public UTimer(TextView tvTimer, int freetime, long millisInFuture, long countDownInterval,FreeTimerListener ftl) {
        super(millisInFuture, countDownInterval);
        this.tvTimer = tvTimer;
        this.mFreeTimerListener = ftl;
        this.freetime = freetime;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if(mFreeTimerListener != null){
            mFreeTimerListener.getTime(this.freetime, millisUntilFinished);
        }

        timerTime = millisUntilFinished;
        // A tick at or below zero also stops the countdown and marks it as not running.
        if(timerTime <= 0){
            timerTime = 0;
            this.cancel();
        }
    }

    @Override
    public void onFinish() {
        timerTime = 0;
        if(mFreeTimerListener != null){
            mFreeTimerListener.getTime(this.freetime, 0);
        }
    }
}
