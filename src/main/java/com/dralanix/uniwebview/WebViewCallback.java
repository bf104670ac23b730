package com.dralanix.uniwebview;

/**
 * Declares callbacks for page start, load progress, load completion and errors.
 */
public interface WebViewCallback {
    void onLoaded();
    void onProgressChanged(String url, int progress);
    void onError(WebErrorInfo error);
    void onPageStarted(String url);
}
