/*
 * Shows a list of banner images as a vertical auto-rolling slider built from two stacked
 * ImageViews that take turns, one visible and the other holding the next image. addItems loads the
 * first two images and starts a Timer. Each tick hops to the UI thread, slides the shown view up
 * and the hidden one in, then reloads the view that left with the image two places ahead. The host
 * must forward onResume, onPause and onDestroyView to keep the timer in step.
 */
package com.brivirio.view.banner;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 자동롤링 배너
 *
 */

public class BannerView extends RelativeLayout implements View.OnClickListener{

    private Context mContext;
    private Activity mActivity;
    private RequestManager mGlide;
    /**
     * Height-to-width factor for each ImageView; a width of 1000 and 0.3 gives a height of 300 px.
     */
    private float fRatio;
    private List<BannerData> mList;
    /**
     * True only when the current list has more than one item, so onResume restarts the slider just
     * in that case.
     */
    private boolean isStart;
    private Timer mTimer;

    /**
     * Number of finished slides; even means ivBanner1 is on screen, and nIndex % size is the item
     * shown.
     */
    private int nIndex;

    private ImageView ivBanner1;
    private ImageView ivBanner2;

    public BannerView(Activity activity, Context context, float fRatio){
        super(context);
        mContext  = context;
        mActivity = activity;
        this.fRatio = fRatio;
        mGlide = Glide.with(mContext);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
    }

    public void onResume() {
        if (isStart) {
            startAutoSlider();
        }
    }

    public void onPause() {
        stopAutoSlider();
    }

    public void onDestroyView() {
        stopAutoSlider();
    }

    /**
     * Does nothing for a single item or while a timer already runs, so repeated resumes never
     * stack timers; the first slide comes after 4 s, then every 5 s.
     */
    private void startAutoSlider() {
        if(mList.size() > 1 && mTimer == null){
            mTimer = new Timer();
            mTimer.scheduleAtFixedRate(new SliderTimer(), 4000, 5000);
        }
    }

    /**
     * A cancelled Timer can't be reused, so the field is cleared and the next start builds a new
     * one.
     */
    private void stopAutoSlider() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    private void initView(){
        removeAllViews();
        ivBanner1 = getBanner();
        ivBanner2 = getBanner();
        ivBanner2.setVisibility(INVISIBLE);
        addView(ivBanner1);
        addView(ivBanner2);

    }

    private ImageView getBanner(){
        ImageView ivBanner = new ImageView(mContext);
        ivBanner.setLayoutParams(new LayoutParams(getWidth(), (int)((float)getWidth()*fRatio)));
        return ivBanner;
    }

    /**
     * Replaces both views and resets the state before loading; an empty or null list leaves both
     * views blank.
     */
    public void addItems(List<BannerData> list){
        initView();
        mList = list;
        stopAutoSlider();
        isStart = false;
        nIndex = 0;

        if(mList != null && mList.size() > 0){
            setVisibility(VISIBLE);
            if(mList.size() >1){
                mGlide.load(mList.get(0).getImage()).dontAnimate().into(ivBanner1);
                mGlide.load(mList.get(1).getImage()).dontAnimate().into(ivBanner2);
                isStart = true;
                startAutoSlider();
            }else{
                mGlide.load(mList.get(0).getImage()).dontAnimate().into(ivBanner1);
            }
        }
    }

    private class SliderTimer extends TimerTask {
        @Override
        public void run() {
            // The Timer runs on its own thread, but views may only be touched on the UI thread; a
            // finishing activity is skipped.
            if (!mActivity.isFinishing()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setNextIndex();
                    }
                });
            }
        }
    }

    private void changeAnimation(final View out, final View in){
        // The outgoing view moves from 0 up by its own height while the incoming one rises from
        // that height below to 0, both over 500 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -out.getHeight());
        translateAnimation.setDuration(500);
        out.startAnimation(translateAnimation);

        TranslateAnimation translateAnimation2 = new TranslateAnimation(0, 0, out.getHeight(), 0);
        translateAnimation2.setDuration(500);
        in.startAnimation(translateAnimation2);

        translateAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                out.setVisibility(VISIBLE);
                in.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                out.setVisibility(GONE);
                in.setVisibility(VISIBLE);
                // Preloads the item two ahead into the view that just left; with 3 items and
                // nIndex 1, nIndex2 is 3, which wraps to 0.
                int nIndex2 = nIndex+2;
                if(mList.size() <= nIndex2){
                    nIndex2 -= mList.size();
                }
                if(nIndex % 2 == 0){
                    mGlide.load(mList.get(nIndex2 % mList.size()).getImage()).dontAnimate().into(ivBanner1);
                }else{
                    mGlide.load(mList.get(nIndex2 % mList.size()).getImage()).dontAnimate().into(ivBanner2);
                }
                nIndex ++;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

        });
    }

    private void setNextIndex(){
        if(nIndex % 2 == 0){
            changeAnimation(ivBanner1, ivBanner2);
        }else{
            changeAnimation(ivBanner2, ivBanner1);
        }
    }

    @Override
    public void onClick(View v) {

        if (mOnBannerClickListener != null) {
            try {
                // nIndex % size is the item on screen; with 3 items after 4 slides, that is item
                // 1.
                BannerData data = mList.get(nIndex%(mList.size()));
                mOnBannerClickListener.onBannerClick(data);
            } catch (Exception e) {}
        }
    }

    private OnBannerClickListener mOnBannerClickListener;

    public interface OnBannerClickListener {
        void onBannerClick(BannerData data);
    }

    public void setOnBannerClickListener(OnBannerClickListener onBannerClickListener) {
        mOnBannerClickListener = onBannerClickListener;
    }
}
