/*
 * Receives events for a named target, each carrying either a text message or error details.
 */
package com.dralanix.uniwebview;

public interface EventSink {
    void dispatchEventMessage(String name, WebViewEvent event, String message);

    void dispatchEvent(String name, WebViewEvent event, WebErrorInfo error);
}
