/*
 * Builds a WebErrorInfo from a failing URL, a numeric code and a message. The code is turned into
 * text, so -2 becomes "-2", and a null message becomes an empty string.
 */
package com.dralanix.uniwebview;

import java.util.HashMap;
import java.util.Map;

public final class ErrorFactory {

    public static WebErrorInfo createError(String failingUrl, int errorCode, String errorMessage) {
        Map info = null;
        // The info map is built only when a URL is given; otherwise null is passed.
        if (failingUrl != null) {
            info = new HashMap<>();
            info.put("failingURL", failingUrl);
        }
        return new WebErrorInfo("", String.valueOf(errorCode), errorMessage == null ? "" : errorMessage, info);
    }
}
