package com.pribevan.mars.core.common.utils;

import android.util.Base64;

import androidx.annotation.Nullable;

public class Base64Kit {

    /**
     * NO_WRAP keeps encoded output on one line with no line breaks, so the result can be embedded
     * in URLs or headers as is.
     */
    private static final int Flags = Base64.NO_WRAP;

    public static byte[] Decode(String base64) {
        return Base64.decode(base64, Flags);
    }

    public static String Encode(byte[] target) {
        return Base64.encodeToString(target, Flags);
    }

    /**
     * Trim prefix and suffix of padding bit
     *
     * @param target target to <b>trim</b>
     */
    public static String TrimAll(final String target, final char padding) {
        // Leading padding is removed first, then trailing padding on the result.
        return trimTrailing(trimLeading(target, padding), padding);
    }

    /**
     * Decode url-safe Base64, restoring the padding first
     *
     * @param base64 base64 string. Padding bit ("=") is no required.
     */
    @Nullable
    public static byte[] Trimmed_Decode(final String base64) {
        try {
            // Maps the URL-safe alphabet back to standard Base64 before length is measured, so
            // trimmed whitespace does not count toward padding.
            final String temp = base64.replace('-', '+').replace('_', '/').trim();
            // Number of '=' needed to reach a multiple of 4, e.g. length 22 gives (4 - 2) % 4 = 2
            // and length 24 gives 0.
            final int padding = (4 - temp.length() % 4) % 4;
            // Left-justified format pads with spaces, which padTo turns into '=', so "abc" padded
            // to 4 becomes "abc=".
            final String decode = padTo(temp, temp.length() + padding, '=');
            return Decode(decode);
        } catch (Exception e) {
            return null;
        }
    }

    public static String Trimmed_Encode(byte[] target) {
        // Output uses '-' and '_' with '=' stripped, which Trimmed_Decode reverses.
        final String encoded = Urlsafe_Encode(target);
        final char padding = '=';
        return trimTrailing(encoded, padding);
    }

    /**
     * Decode Url Safe Base64
     *
     * @param base64 Url safe base64 string
     */
    public static byte[] Urlsafe_Decode(String base64) {
        base64 = base64.replace('-', '+').replace('_', '/');
        return Base64.decode(base64, Flags);
    }

    /**
     * Encode to url safe Base64
     *
     * @param target initial data
     */
    public static String Urlsafe_Encode(byte[] target) {
        return Base64.encodeToString(target, Flags).replace('+', '-').replace('/', '_');
    }

    /**
     * Trim suffix padding bit
     *
     * @param base64  target to trim
     * @param padding padding bit (i.e. "=")
     */
    private static String trimTrailing(final String base64,
                                       final char padding) {
        if (base64.isEmpty()) return base64;
        final String check = base64.trim();

        // check from end. Remove padding bit
        int i = check.length() - 1;
        while (check.charAt(i) == padding && --i >= 0) ;
        // An input made only of padding, e.g. "==", trims to an empty string.
        if (i < 0) return "";
        else return check.substring(0, i + 1).trim();
    }

    /**
     * Right-pad the target to the given length
     *
     * @param target   base64 string
     * @param expand   expand length
     * @param padding  padding bit (i.e. "=")
     */
    private static String padTo(final String target,
                                final int expand,
                                final char padding) {
        // The width is taken from expand, so it must be at least the string length or no padding
        // is added.
        final String fmt = "%1$-" + expand + "s";
        return String.format(fmt, target).replace(' ', padding);
    }

    /**
     * Trim prefix padding bit
     *
     * @param base64 target to trim
     */
    private static String trimLeading(String base64, final char padding) {
        if (base64.isEmpty()) return base64;
        final String check = base64.trim();

        // check from start. Remove padding bit
        int i = 0;
        while (i < check.length() && check.charAt(i) == padding) ++i;
        return check.substring(i).trim();
    }
}
