/*
 * Builds one SpannableStringBuilder by appending text and emoticons in call order; each emoticon
 * is a placeholder string covered by an EmoticonSpan, and each add method returns this builder for
 * chaining.
 */
package app.smile;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

/*用来生成类似表情与文字这样混合的SpannableStringBuilder*/
public class SmileBuilder {
    private SpannableStringBuilder builder;

    public SmileBuilder() {
        builder = new SpannableStringBuilder();
    }

    public SpannableStringBuilder getBuilder() {
        return builder;
    }

    public SmileBuilder addSmile(Drawable icon) {
        // Bounds must be set here because EmoticonSpan centres the image by its bounds height; a
        // drawable's default bounds are empty.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        EmoticonSpan span = new EmoticonSpan(icon);
        int start = builder.length();
        builder.append("[smile]");
        // 7 is the length of "[smile]", so changing the placeholder means changing this count too.
        builder.setSpan(span, start, start + 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SmileBuilder addText(String text) {
        builder.append(text);
        return this;
    }
}
