/*
 * WebView that calls a listener when the bottom of the visible area comes within a set number of
 * pixels of the end of the content. The listener fires on every scroll change inside that band,
 * not just once.
 */
package com.pribevan.mars.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class UJWebViewBase extends WebView {

    private OnBottomReachedListener bottomListener = null;
    private int scrollThreshold = 0;

    public UJWebViewBase(Context context) {
        super(context);
    }

    public UJWebViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UJWebViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnScrollChangedListener {
    }

    public interface OnBottomReachedListener {
        void onBottomReached(WebView webView);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {

    }

    public void setOnBottomReachedListener(OnBottomReachedListener listener, int threshold) {
        this.bottomListener = listener;
        this.scrollThreshold = threshold;
    }

    /**
     * computeVerticalScrollRange gives the content height in view pixels, and t is the new top
     * offset. Example: range 3000, height 1000, threshold 50; at t 1950 the distance left is 3000
     * - 2950 = 50, so the listener fires.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (bottomListener != null) {
            int totalHeight = this.computeVerticalScrollRange();
            int visibleHeight = this.getHeight();
            int scrollY = t;

            int bottomPosition = scrollY + visibleHeight;

            if (totalHeight - bottomPosition <= scrollThreshold) {
                bottomListener.onBottomReached(this);
            }
        }
    }
}
