/*
 * Sends a tap on a TextView link to onLinkClick: on finger lift it maps the touch to a character
 * offset and passes the first URLSpan found there. Every other action goes to the standard
 * LinkMovementMethod.
 */
package com.fentevia.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 커스텀 링크 무브먼트 메소드
 *
 */

public abstract class UCustomLinkMovementMethod extends LinkMovementMethod {

    public UCustomLinkMovementMethod(){}

    public abstract void onLinkClick(String link);

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event);
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        // Shifts from view coordinates into layout coordinates: a tap at y 120 with 20 padding and
        // 50 scroll hits layout y 150.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
        if (link.length != 0) {
            onLinkClick(link[0].getURL());
        }

        // Returns true even when no link was hit, so the up event is consumed either way.
        return true;
    }

};
