/*
 * One cell of a code display: a ConstraintLayout that inflates a layout and holds a text view and
 * an underline view, all found by resource name through UjTools. Every constructor runs init, so
 * both children are set before any other method is called, and focus is shown only by the
 * underline colour.
 */
package com.pribevan.mars.view.frame.viewcomponent;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.core.common.utils.UjTools;

public class VerifyCodeTextView extends ConstraintLayout {
    //声明变量
    private MaterialTextView textView;
    private View viewLine;

    public VerifyCodeTextView(Context context) {
        super(context);
        init(context);
    }

    public VerifyCodeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VerifyCodeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        // The layout and both ids are looked up by name at run time, and the setters below expect
        // the inflated layout to hold both ids.
        View.inflate(context, UjTools.GetResourceId("layout", "view_verifycode_item"), this);
        //初始化变量
        textView = (MaterialTextView) findViewById(UjTools.GetResourceId("id", "vf_textView"));
        viewLine = (View) findViewById(UjTools.GetResourceId("id", "vf_viewLine"));
    }

    //设置下划线颜色
    private void setViewLineColor(String colorCode) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, and takes
        // a six-digit code as fully opaque.
        viewLine.setBackgroundColor(Color.parseColor(colorCode));
    }

    //设置下划线白色
    public void setLineWhite() {
        setViewLineColor("#FFFFFFFF");
    }

    //读取textView的字串
    public String getTextToString() {
        return textView.getText().toString();
    }

    //设置获得焦点或失去焦点
    public void setFocus(boolean isFocus) {
        setViewLineColor(isFocus ? "#03a9f5" : "#FF424242");
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * TextView.setTextSize(float) reads the value in scaled pixels (sp).
     */
    public void setTextSize(float size) {
        textView.setTextSize(size);
    }
}
