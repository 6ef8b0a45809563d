/*
 * Scales a view from the given x and y factors to the target ones over 300 ms; no rotation is
 * applied. It starts as soon as it is constructed, shows the view when scaling begins and sets it
 * to GONE when scaling ends.
 */
package com.brivirio.anim;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class RotationAnimation extends ScaleAnimation implements Animation.AnimationListener {
    private View v;

    public RotationAnimation(View v, float aFromX, float aToX, float aFromY, float aToY){
        super(aFromX, aToX, aFromY, aToY);
        this.v = v;
        this.setDuration(300);
        // The scale is not kept after the end, and the view is hidden at that point anyway.
        this.setFillAfter(false);
        this.setInterpolator(new AccelerateDecelerateInterpolator());
        setAnimationListener(this);
        this.v.requestLayout();
        this.v.startAnimation(this);
    }

    @Override
    public void onAnimationEnd(Animation animation){
        v.setVisibility(View.GONE);
    }
    @Override
    public void onAnimationRepeat(Animation animation){

    }
    @Override
    public void onAnimationStart(Animation animation){
        v.setVisibility(View.VISIBLE);
    }
}
