/*
 * Each press is tracked through the touch stream: ACTION_DOWN stores the view's bounds in parent
 * coordinates in pressBounds, and later events compare the touch point against them. A move inside
 * keeps the tint, a move outside clears it, a release inside fires onButtonClick, and a cancel
 * drops the press. setImageView must be called first, or the tint steps do nothing. Every event is
 * consumed.
 */
package com.pribevan.mars.view.event;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Touch listener of the navigation back and exit areas. A press darkens the area's image, and a
 * release inside the area clears it and calls onButtonClick.
 */
public class NavigationButtonOnTouchListener implements View.OnTouchListener {

    /**
     * Set as the tag of the navigation images.
     */
    public enum ButtonType {
        Back,
        Exit
    }

    /**
     * The same darkening as FrameBase.pressedColor.
     */
    private final int pressedColor = Color.argb(119, 0, 0, 0);

    /**
     * The image that gets tinted; while it or its drawable is null, tint and clearTint do nothing.
     */
    private AppCompatImageView imageView;

    /**
     * Non-null only while a press is in progress, from ACTION_DOWN until ACTION_UP or
     * ACTION_CANCEL.
     */
    private Rect pressBounds;

    public void setImageView(AppCompatImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * Empty hook, meant to be overridden by subclasses.
     */
    public void onButtonClick() {
    }

    private void tint() {
        if (imageView != null && imageView.getDrawable() != null) {
            // SRC_ATOP darkens only the opaque pixels, so transparent areas of the icon stay
            // clear.
            imageView.getDrawable().setColorFilter(pressedColor, PorterDuff.Mode.SRC_ATOP);
            imageView.getDrawable().invalidateSelf();
        }
    }

    private void clearTint() {
        if (imageView != null && imageView.getDrawable() != null) {
            imageView.getDrawable().clearColorFilter();
            imageView.getDrawable().invalidateSelf();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                tint();
                break;
            case MotionEvent.ACTION_MOVE:
                // The event x and y are relative to the view, so adding left and top moves them
                // into parent coordinates; e.g. left 100 and x 30 gives 130, which is inside a
                // press at [100, right).
                if (pressBounds != null && pressBounds.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                    tint();
                } else {
                    clearTint();
                }
                break;
            case MotionEvent.ACTION_UP:
                clearTint();
                if (pressBounds != null && pressBounds.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                    pressBounds = null;
                    onButtonClick();
                }
                pressBounds = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                clearTint();
                pressBounds = null;
                break;
        }
        // Returning true for every action keeps the MOVE and UP events coming to this listener
        // after DOWN.
        return true;
    }
}
