/*
 * Fades a view between two alpha values over 300 ms with an accelerate-decelerate curve, starting
 * as soon as it is constructed. The view is made visible when the fade starts and set to GONE when
 * it ends. After that, an optional CustomAnimationListener is told the fade is done.
 */
package com.brivirio.anim;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AlphaHideAnimation  extends AlphaAnimation implements Animation.AnimationListener {
    private View v;
    private CustomAnimationListener mCustomAnimationListener;

    public AlphaHideAnimation(View v, float aFromAlpha, float aToAlpha){
        super(aFromAlpha, aToAlpha);
        init(v, aFromAlpha, aToAlpha, null);
    }

    public AlphaHideAnimation(View v, float aFromAlpha, float aToAlpha, CustomAnimationListener lis){
        super(aFromAlpha, aToAlpha);
        init(v, aFromAlpha, aToAlpha, lis);
    }

    public void init(View v, float aFromAlpha, float aToAlpha, CustomAnimationListener lis){
        this.v = v;
        this.setDuration(300);
        // Fill-after is off, so the alpha is not kept after the end. The GONE set in
        // onAnimationEnd is what keeps the view hidden.
        this.setFillAfter(false);
        this.setInterpolator(new AccelerateDecelerateInterpolator());
        setAnimationListener(this);
        this.v.requestLayout();
        this.v.startAnimation(this);
        // The listener is read only in onAnimationEnd, so one passed here or through
        // setCustomAnimationListener before the end is still called.
        mCustomAnimationListener = lis;
    }

    @Override
    public void onAnimationEnd(Animation animation){
        v.setVisibility(View.GONE);
        if(mCustomAnimationListener != null){
            mCustomAnimationListener.onAnimationCompleted();
        }
    }
    @Override
    public void onAnimationRepeat(Animation animation){

    }
    @Override
    public void onAnimationStart(Animation animation){
        v.setVisibility(View.VISIBLE);
    }

    public void setCustomAnimationListener(CustomAnimationListener lis){
        mCustomAnimationListener = lis;
    }

    public interface CustomAnimationListener {
        public void onAnimationCompleted();
    }
}
