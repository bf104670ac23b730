/*
 * Draws divider lines between RecyclerView items from one drawable and reserves room for them
 * through item offsets. The orientation field picks the lines: VERTICAL reserves space below each
 * item and draws horizontal lines there, HORIZONTAL reserves space to the right and draws vertical
 * bars, and ALL does both. For a GridLayoutManager the horizontal lines skip the last row and the
 * vertical bars come only from the first row. onDraw reads the orientation on every pass, so it
 * can be changed at any time.
 */
package com.pribevan.mars.view.rview.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.core.common.utils.UjTools;

public class MiddleDividerItemDecoration extends RecyclerView.ItemDecoration
{
    /**
     * Scratch rectangle reused for each child's decorated bounds, so drawing allocates nothing per
     * child.
     */
    private Rect bounds;
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int ALL = 2;
    private final Drawable divider;

    private int orientation = HORIZONTAL;

    /**
     * Loads the drawable by name through UjTools and stores orientation with no check, so ALL can
     * be passed here, unlike the other constructor.
     */
    public MiddleDividerItemDecoration(Context context, int orientation, int divider_number) {
        this.orientation = orientation;
        divider = UjTools.GetImageResource("shape_line_divider");
        bounds = new Rect();
    }
    
    /**
     * Constructor
     *
     * @param context
     * @param orientation MiddleDividerItemDecoration.HORIZONTAL, MiddleDividerItemDecoration.VERTICAL,
     */
    public MiddleDividerItemDecoration(Context context, int orientation, Drawable divider) {
        // Validation goes through setOrientation, so only HORIZONTAL or VERTICAL pass; ALL has to
        // be reached with addOrientation afterwards. A null divider turns both offsets and drawing
        // off.
        this.divider = divider;
        bounds = new Rect();
        setOrientation(orientation);
    }

    /**
     * Draws a bar at the right edge of each child, as wide as the drawable's intrinsic width, so
     * it fills the right offset set by getItemOffsets. The locals left and right hold the bar's
     * top and bottom.
     */
    private void drawVertical(Canvas canvas, RecyclerView parent, RecyclerView.State state) {

        canvas.save();
        int left = 0;
        int right = parent.getHeight();
        int count = parent.getChildCount();
        if (parent.getClipToPadding()) {
            left = parent.getPaddingTop();
            right = parent.getHeight() - parent.getPaddingBottom();
            // The canvas is restored once the dividers have been drawn.
            canvas.clipRect(parent.getPaddingLeft(), left,
                    parent.getWidth() - parent.getPaddingRight(), right);
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        String className = layoutManager.getClass().getSimpleName();
        // The simple class name is compared, so a GridLayoutManager subclass does not match and
        // every child draws. With 3 spans and 9 children only children 0 to 2 draw, and since each
        // bar spans the whole height this gives column lines.
        if (className.equals("GridLayoutManager")) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Grid: only the children of the first row get a divider
            count = gridLayoutManager.getSpanCount();

        }
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);

            // A grid with fewer children than spans runs out of children here, e.g. 2 children in
            // 3 spans.
            if (child == null) {
                break;
            }
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
            final int translateX = Math.round(child.getTranslationX());
            final int right1 = bounds.right + translateX;
            final int left1 = right1 - divider.getIntrinsicWidth();
            divider.setBounds(left1, left, right1, right);
            divider.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * Draws a line along the bottom of each child across the full padded width, as tall as the
     * drawable's intrinsic height, so it fills the bottom offset.
     */
    private void drawHorizontal(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        canvas.save();
        int left = 0;
        int right = parent.getWidth();

        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(),
                    right, parent.getHeight() - parent.getPaddingBottom());
        }

        int childCount = parent.getChildCount();

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        String className = layoutManager.getClass().getSimpleName();
        if (className.equals("GridLayoutManager")) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;

            // Grid: leave out the children of the last row
            int newChildCount = childCount % gridLayoutManager.getSpanCount();

            if (newChildCount == 0) {
                newChildCount = gridLayoutManager.getSpanCount();
            }
            childCount = childCount - newChildCount;


        }
        for (int i = 0; i < childCount; i++)
        {
            View child = parent.getChildAt(i);

            if (child == null) {
                return;
            }

            parent.getDecoratedBoundsWithMargins(child, bounds);


            // Adding the translation keeps the line on a child that is being animated.
            final int translateY = Math.round(child.getTranslationY());
            final int bottom = bounds.bottom + translateY;
            final int top = bottom - divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * Add a orientation to draw
     */
    public void addOrientation(int addedOrientation) {
        // Adding the orientation that is not current gives ALL; adding the current one, or adding
        // to ALL, changes nothing.
        if ((addedOrientation != HORIZONTAL) && (addedOrientation != VERTICAL)) {
            throw new IllegalArgumentException("invalid orientation");
        }

        // Adding the other single orientation gives the combined ALL mode.
        if (this.orientation != addedOrientation) {
            this.orientation = ALL;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            final int dividerWidth = divider.getIntrinsicWidth();
            if(orientation==HORIZONTAL) {
                outRect.set(0, 0, dividerWidth, 0);
            }else {
                outRect.set(0, 0, dividerWidth, divider.getIntrinsicHeight());
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getLayoutManager() == null || divider == null) {
            return;
        }

        // The draw methods are named after the line shape, so a VERTICAL setting gets horizontal
        // lines and HORIZONTAL gets vertical bars.
        if (orientation == ALL) {
            drawHorizontal(c, parent, state);
            drawVertical(c, parent, state);

        } else if (orientation == VERTICAL){
            drawHorizontal(c, parent, state);
        }else {
            drawVertical(c, parent, state);
        }

    }

    /**
     * Remove a orientation to draw
     */
    public void removeOrientation(int removedOrientation) {
        if ((removedOrientation != HORIZONTAL) && (removedOrientation != VERTICAL)) {
            throw new IllegalArgumentException("invalid orientation");
        }

        // From ALL the other orientation remains. Otherwise the mask acts on 0 and 1: removing
        // VERTICAL from VERTICAL gives ~1 & 1 = 0, HORIZONTAL, and removing HORIZONTAL gives ~0 &
        // x = x, no change.
        this.orientation = this.orientation == ALL
                ? (removedOrientation == VERTICAL ? HORIZONTAL : VERTICAL)
                : (~removedOrientation) & this.orientation;
    }


    /**
     * Set the orientation to draw
     *
     * @param orientation MiddleDividerItemDecoration.HORIZONTAL, MiddleDividerItemDecoration.VERTICAL
     */
    public void setOrientation(int orientation) {
        // ALL throws here as well.
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }
}
