package com.brivirio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 웹뷰의 스크롤 리스너를 위한 웹뷰 확장.
 */
public class MyWebView extends WebView {
	private final String TAG = MyWebView.class.getSimpleName();

	private OnWebViewScrollListener mOnWebViewScrollListener;
	/**
	 * Starts true, so scrolls before any touch still notify the listener.
	 */
	private boolean isTouchUp = true;

	public interface OnWebViewScrollListener {
		public void onUpScroll();

		public void onDownScroll();
	}

	public MyWebView(Context context) {
		super(context);
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			isTouchUp = false;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			isTouchUp = true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Reports only while no finger is down, that is, scrolling after ACTION_UP.
		if (isTouchUp) {
			if (mOnWebViewScrollListener != null) {
				// t is the vertical offset. A smaller t is reported as onDownScroll and a larger
				// one as onUpScroll. A purely horizontal scroll reports nothing.
				if (t < oldt) {
					mOnWebViewScrollListener.onDownScroll();
				} else if (t > oldt) {
					mOnWebViewScrollListener.onUpScroll();
				}
			}
		}

		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * 스크롤 리스너 설정
	 * 
	 * @param l
	 */
	public void setOnWebViewScrollListener(OnWebViewScrollListener l) {
		mOnWebViewScrollListener = l;
	}
}
