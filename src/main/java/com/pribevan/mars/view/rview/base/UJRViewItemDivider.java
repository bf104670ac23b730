/*
 * Draws grid dividers for a RecyclerView and reserves the space they need around each item.
 * getItemOffsets adds room on the right and bottom of every item, and less at the end of each row
 * or column. onDraw then paints one divider drawable into that room beside each visible child.
 * Both methods cast the layout manager to GridLayoutManager, so using this decoration with any
 * other layout manager throws ClassCastException. The showBottomLine flag is read only in onDraw,
 * so offsets are reserved whatever its value.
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

public class UJRViewItemDivider extends RecyclerView.ItemDecoration {

    private static final int[] DIVIDER_ATTRS = {android.R.attr.listDivider};

    private boolean enabled = false;

    private boolean showBottomLine = true;
    /**
     * Loaded by resource name through UjTools; its intrinsic width and height set both the offset
     * sizes and the thickness of each drawn strip.
     */
    private Drawable divider;

    public UJRViewItemDivider(Context context) {
        divider = UjTools.GetImageResource("shape_line_divider");
    }

    private void drawHorizontalDivider(Canvas canvas, RecyclerView parent, int index) {
        View child = parent.getChildAt(index);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        int top = child.getBottom() + params.bottomMargin;
        int bottom = top + divider.getIntrinsicHeight();
        int left = child.getLeft() - params.leftMargin;
        // Adding the divider width makes the strip reach under the vertical strip to its right, so
        // the corner where they cross is filled.
        int right = child.getRight() + params.rightMargin + divider.getIntrinsicWidth();

        divider.setBounds(left, top, right, bottom);
        divider.draw(canvas);
    }

    private void drawVerticalDivider(Canvas canvas, RecyclerView parent, int index) {
        View child = parent.getChildAt(index);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        int top = child.getTop() - params.topMargin;
        // Extended down by the divider height so it meets the horizontal strip below.
        int bottom = child.getBottom() + params.bottomMargin + divider.getIntrinsicHeight();

        int left = child.getRight() + params.rightMargin;
        int right = left + divider.getIntrinsicWidth();

        divider.setBounds(left, top, right, bottom);
        divider.draw(canvas);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int cols = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int orientation = ((GridLayoutManager) parent.getLayoutManager()).getOrientation();
        int current = parent.getChildLayoutPosition(view);
        // With 3 columns in a vertical grid, position 2 gives (2+1)%3 == 0 and gets only a bottom
        // offset, while positions 0 and 1 also get a right offset.
        if (orientation == RecyclerView.VERTICAL && (current + 1) % cols == 0) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else if (orientation == RecyclerView.HORIZONTAL && (current + 1) % cols == 0) {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int cols = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int orientation = ((GridLayoutManager) parent.getLayoutManager()).getOrientation();

        // The child count left over after whole groups of cols, taken as cols when it divides
        // evenly: 8 visible children in 3 columns gives 2.
        int leftColumnCount = childCount % cols == 0 ? cols : childCount % cols;
        int itemCount = state.getItemCount();
        // With 7 items and 3 columns this gives 1, so only position 6 is treated as the last row.
        int lastRowCount = itemCount % cols == 0 ? cols : itemCount % cols;
        for (int i = 0; i < childCount; i++) {
            boolean horizontal = true;
            horizontal = ((orientation == RecyclerView.VERTICAL &&
                    !showBottomLine &&
                    parent.getChildLayoutPosition(parent.getChildAt(i)) >= (itemCount - lastRowCount)) |
                    (orientation == RecyclerView.HORIZONTAL &&
                            !showBottomLine &&
                            (i + 1) % cols == 0)) ? false : horizontal;

            // Uses the child index, not the adapter position, to find the last column in a
            // vertical grid.
            boolean vertical = (orientation == RecyclerView.VERTICAL && (i + 1) % cols == 0) ? false : true;
            vertical = ((orientation == RecyclerView.HORIZONTAL &&
                    i >= (childCount - leftColumnCount))) ? false : vertical;

            if (horizontal) {
                drawHorizontalDivider(c, parent, i);
            }
            if (vertical) {
                drawVerticalDivider(c, parent, i);
            }

        }
    }

    /**
     * Only onDraw reads this flag. When it is false, vertical grids skip the strip under last-row
     * items and horizontal grids skip the strip under each column's last child.
     */
    public void setShowBottomLine(boolean show) {
        this.showBottomLine = show;
    }
}
