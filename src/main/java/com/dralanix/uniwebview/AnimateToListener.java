/*
 * Finishes a move-and-resize animation on a web view. When the animation ends, it clears the
 * view's current animation, applies the stored target frame and reports AnimateToFinished to the
 * host's event sink, with the transition id as the message.
 */
package com.dralanix.uniwebview;

import android.view.animation.Animation;

public final class AnimateToListener implements Animation.AnimationListener {

    public final UniWebView webView;
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final String transitionId;

    public AnimateToListener(UniWebView webView, int x, int y, int width, int height, String transitionId) {
        this.webView = webView;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.transitionId = transitionId;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        webView.currentAnimation = null;
        // A view animation only changes how the view is drawn, so the real frame is set here once
        // the animation ends.
        webView.setFrame(x, y, width, height);
        webView.eventSink.dispatchEventMessage(webView.host.getName(), WebViewEvent.AnimateToFinished, transitionId);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
