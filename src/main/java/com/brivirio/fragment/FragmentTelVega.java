/*
 * Builds the call screen from the fragment_tel_vega layout and drives it through the same modes
 * and sounds as the base class, with no extra resources to release.
 */
package com.brivirio.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivirio.signle.delicious.R;
import com.fentevia.util.UUtil;

public class FragmentTelVega extends FragmentTelBase {
    private final String TAG = FragmentTelVega.class.getSimpleName();

    @Override
    protected View initDisplay(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_tel_vega, container, false);

        lay_call = view.findViewById(R.id.lay_call);
        lay_accept_call = view.findViewById(R.id.lay_accept_call);
        lay_accept_reject = view.findViewById(R.id.lay_accept_reject);
        lay_accept = view.findViewById(R.id.lay_accept);
        lay_accept_call.setOnClickListener(this);
        lay_accept_reject.setOnClickListener(this);

        lay_end = view.findViewById(R.id.lay_call_end);
        // Hang-up goes to the base onClick, where any id other than accept ends the call.
        lay_end.setOnClickListener(this);

        tv_calling = view.findViewById(R.id.tv_calling);
        tv_name = view.findViewById(R.id.tv_name);
        tv_call_time = view.findViewById(R.id.tv_call_time);

        // Shows the caller name. Below, an outgoing call (type 400) hides the answer controls, and
        // any other type hides the in-call controls.
        tv_name.setText(this.strName);

        // 400: outgoing call
        if(nTelType == 400) lay_accept.setVisibility(View.INVISIBLE);
        else lay_call.setVisibility(View.INVISIBLE);

        return view;
    }


    /**
     * Empty, because nothing here needs releasing when the base onDestroy calls it.
     */
    @Override
    public void free() {}

    @Override
    public void setMode(int nMode) {
        this.nMode = nMode;

        // Waiting shows the calling label and hides the timer while the wait tone plays.
        if (this.nMode == TEL_WAIT) {
            this.tv_calling.setVisibility(View.VISIBLE);
            this.tv_call_time.setVisibility(View.GONE);
            waitPlay();
        } else if (this.nMode == TEL_CALL) {
            this.lay_accept.setVisibility(View.INVISIBLE);
            this.lay_call.setVisibility(View.VISIBLE);
            this.tv_calling.setVisibility(View.GONE);
            this.tv_call_time.setVisibility(View.VISIBLE);
            callPlay();
        } else if(this.nMode == TEL_RECEIVE) {
            // Ringing replaces the calling label with the incoming-call text.
            this.tv_calling.setText(UUtil.getString(activity, R.string.tel_receive));
            this.tv_call_time.setVisibility(View.GONE);
            receivePlay();
        } else {
            // TEL_END and any unlisted value play the end sound.
            endPlay();
        }
    }
}
