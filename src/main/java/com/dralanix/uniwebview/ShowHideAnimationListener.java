/*
 * Finishes a show or hide animation on a web view. At the end it clears the view's current
 * animation and reports ShowTransitionFinished or HideTransitionFinished to the host's event sink,
 * with the transition id as the message. Only the hide path changes visibility.
 */
package com.dralanix.uniwebview;

import android.view.View;
import android.view.animation.Animation;

public final class ShowHideAnimationListener implements Animation.AnimationListener {

    public final UniWebView webView;
    public final boolean show;
    public final String transitionId;

    public ShowHideAnimationListener(UniWebView webView, boolean show, String transitionId) {
        this.webView = webView;
        this.show = show;
        this.transitionId = transitionId;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        webView.currentAnimation = null;
        if (show) {
            webView.eventSink.dispatchEventMessage(webView.host.getName(), WebViewEvent.ShowTransitionFinished, transitionId);
        } else {
            // The view is hidden only after the animation ends, so the hide transition stays
            // visible while it plays. INVISIBLE keeps the view's layout space.
            webView.contentView.setVisibility(View.INVISIBLE);
            webView.eventSink.dispatchEventMessage(webView.host.getName(), WebViewEvent.HideTransitionFinished, transitionId);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
