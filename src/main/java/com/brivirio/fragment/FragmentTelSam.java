/*
 * Builds the call screen from the fragment_tel_sam layout and adds to the shared mode handling. It
 * runs a frame animation on the call icon's background while the call is waiting or ringing, and
 * stops it once the call connects or ends. free releases the animation when the base onDestroy
 * calls it.
 */
package com.brivirio.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivirio.signle.delicious.R;
import com.fentevia.util.UUtil;

public class FragmentTelSam extends FragmentTelBase {
    private final String TAG = FragmentTelSam.class.getSimpleName();

    private ImageView iv_call;
    private RelativeLayout lay_center;
    private AnimationDrawable callAnimation;

    @Override
    protected View initDisplay(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_tel_sam, container, false);

        lay_call = view.findViewById(R.id.lay_call);
        lay_accept_call = view.findViewById(R.id.lay_accept_call);
        lay_accept_reject = view.findViewById(R.id.lay_accept_reject);
        lay_accept = view.findViewById(R.id.lay_accept);
        lay_accept_call.setOnClickListener(this);
        lay_accept_reject.setOnClickListener(this);

        lay_end = view.findViewById(R.id.lay_call_end);
        lay_end.setOnClickListener(this);

        lay_center = view.findViewById(R.id.lay_center);
        tv_calling = view.findViewById(R.id.tv_calling);
        tv_call_time = view.findViewById(R.id.tv_call_time);
        tv_name = view.findViewById(R.id.tv_name);

        iv_call = view.findViewById(R.id.iv_call);
        // The icon's background must be an AnimationDrawable for this cast to succeed.
        callAnimation = (AnimationDrawable) iv_call.getBackground();

        // Shows the caller name. Below, an outgoing call (type 400) hides the answer controls, and
        // any other type hides the in-call controls.
        tv_name.setText(this.strName);

        // 400: outgoing call
        if(nTelType == 400) lay_accept.setVisibility(View.INVISIBLE);
        else lay_call.setVisibility(View.INVISIBLE);

        return view;
    }

    /**
     * Only the four TEL_ values are handled here; any other value just updates nMode.
     */
    @Override
    public void setMode(int nMode) {
        this.nMode = nMode;

        if (this.nMode == TEL_WAIT) {
            this.lay_center.setVisibility(View.VISIBLE);
            this.tv_calling.setVisibility(View.VISIBLE);
            this.tv_call_time.setVisibility(View.GONE);
            // The isRunning checks keep start and stop from being repeated on an animation already
            // in that state.
            if(callAnimation != null && !callAnimation.isRunning()) this.callAnimation.start();
            waitPlay();
        } else if (this.nMode == TEL_CALL) {
            this.lay_accept.setVisibility(View.INVISIBLE);
            this.lay_call.setVisibility(View.VISIBLE);
            // Connecting hides the center panel that was shown while waiting.
            this.lay_center.setVisibility(View.GONE);
            this.tv_calling.setVisibility(View.GONE);
            this.tv_call_time.setVisibility(View.VISIBLE);
            if(callAnimation != null && callAnimation.isRunning()) this.callAnimation.stop();
            callPlay();
        } else if(this.nMode == TEL_END) {
            if(callAnimation != null && callAnimation.isRunning()) this.callAnimation.stop();
            endPlay();
        } else if(this.nMode == TEL_RECEIVE) {
            if(callAnimation != null && !callAnimation.isRunning()) this.callAnimation.start();
            this.tv_calling.setText(UUtil.getString(activity, R.string.tel_receive));
            this.tv_call_time.setVisibility(View.GONE);
            receivePlay();
        }
    }

    @Override
    public void free() {
        if(callAnimation != null) {
            if(callAnimation.isRunning()) this.callAnimation.stop();
            // Dropping the reference makes later setMode calls skip the animation through their
            // null checks.
            this.callAnimation = null;
        }
    }
}
