/*
 * A text field that keeps the caret at the end of its text and swallows a press arriving within
 * 500 ms of the one before. All other touches and all text handling go to AppCompatEditText
 * unchanged.
 */
package com.pribevan.mars.view.frame.viewcomponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VerifyCodeEditText extends androidx.appcompat.widget.AppCompatEditText {

    private long lastTouchTime = 0;

    public VerifyCodeEditText(Context context) {
        super(context);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override

    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        //设置光标永远位于最后
        setSelection(getText().length());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //500毫秒内的重复按下不处理
                long currentTime = System.currentTimeMillis();
                long timeDiff = currentTime - lastTouchTime;
                // The stamp is updated even when a press is swallowed, so a run of quick taps
                // stays ignored: presses at 0, 300 and 700 ms give gaps of 300 and 400, both under
                // 500. The first press passes because the stamp starts at 0.
                lastTouchTime = currentTime;
                if (timeDiff < 500) {
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setCode(String code) {
        setText(code);
    }
}
