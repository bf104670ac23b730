/*
 * Draws an image span centred on the middle of the text line instead of resting on the baseline,
 * sizing it by the drawable's preset bounds.
 */
package app.smile;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class EmoticonSpan extends ImageSpan {
    public EmoticonSpan(Drawable d) {
        super(d);
    }

    @Override
    public void draw(Canvas canvas,
                     CharSequence text, int start, int end,
                     float x, int top, int y, int bottom,
                     Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centre the drawable vertically on the text line
        float transY = y + (fm.descent + fm.ascent) / 2 - b.getBounds().height() / 2.0f;
        canvas.translate(x, transY);
        b.draw(canvas);
        // Restoring undoes the translate so later drawing on the canvas is not shifted.
        canvas.restore();
    }
}
