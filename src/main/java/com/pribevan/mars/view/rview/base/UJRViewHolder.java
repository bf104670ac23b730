/*
 * Holds one inflated item view and offers chainable setters that find a child by id, cast it to
 * the expected widget class and change it. Lookups go through a per-holder SparseArray cache, and
 * the String overloads first turn a name into an id with UjTools, so one cache serves both kinds.
 * A child of the wrong class throws ClassCastException at the cast, and an id missing from the
 * layout gives null. The adapter builds holders with create and reaches the root through
 * getItemView.
 */
package com.pribevan.mars.view.rview.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.core.common.utils.UjTools;

public class UJRViewHolder extends RecyclerView.ViewHolder {

    private SparseArray views;
    private View itemView;
    private int viewType;

    public UJRViewHolder(Context context, View itemView, ViewGroup parent, int viewType) {
        super(itemView);
        this.viewType = viewType;
        this.views = new SparseArray();
        this.itemView = itemView;
        // The tag lets code that has only the item view get its holder back.
        itemView.setTag(this);
    }

    private View findView(int viewId) {
        View view = (View) views.get(viewId);
        // A null result is also stored, but the null check sends the next call for that id to
        // findViewById again.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }

        return view;
    }
    private View findView(String viewIdStr) {
        int id = UjTools.GetResourceId("id",viewIdStr);
        View view = (View) views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public static UJRViewHolder create(Context context, ViewGroup parent, int layoutId) {
        // This overload stores viewType 0, and it is the one the adapter uses.
        return create(context, parent, layoutId, 0);
    }

    public static UJRViewHolder create(Context context, ViewGroup parent, int layoutId, int viewType) {
        // Inflated against parent so its layout params apply, but not attached; RecyclerView adds
        // the view itself.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        UJRViewHolder holder = new UJRViewHolder(context, itemView, parent, viewType);

        return holder;
    }

    public View getItemView() {
        return itemView;
    }

    public boolean getSwitchChecked(String viewId) {
        Switch switchView = (Switch) findView(viewId);

        return switchView.isChecked();
    }
    public float getTextSize(String viewId) {
        TextView view = (TextView) findView(viewId);
        return view.getTextSize();
    }

    public UJRViewHolder setButtonOnClickListener(String buttonViewId, View.OnClickListener listener) {
        View v = findView(buttonViewId);
        // ImageButton is not a Button subclass, so both are handled; any other class throws
        // ClassCastException at the Button cast.
        View b =  (v instanceof ImageButton)?(ImageButton)v:(Button)v;
        b.setOnClickListener(listener);
        return this;
    }
    public UJRViewHolder setButtonOnClicklistener(int buttonViewId, View.OnClickListener listener) {
        // This int overload accepts a Button but not an ImageButton.
        Button b = (Button) findView(buttonViewId);
        b.setOnClickListener(listener);
        return this;
    }
    public UJRViewHolder setButtonOnTouchListener(String buttonViewId, View.OnTouchListener listener) {
        View v = findView(buttonViewId);
        View b = (v instanceof ImageButton)?(ImageButton)v:(Button)v;
        b.setOnTouchListener(listener);
        return this;
    }

    public UJRViewHolder setButtonText(String buttonViewId, String text) {
        Button b = (Button) findView(buttonViewId);
        b.setText(text);

        return this;
    }

    public UJRViewHolder setImageButtonResource(String buttonViewId, int resId) {
        ImageButton b = (ImageButton) findView(buttonViewId);
        b.setImageResource(resId);

        return this;
    }

    public UJRViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = (ImageView) findView(viewId);
        view.setImageDrawable(drawable);

        return this;
    }
    public UJRViewHolder setImageDrawable(String viewId, Drawable drawable) {
        ImageView view = (ImageView) findView(viewId);
        view.setImageDrawable(drawable);

        return this;
    }

    public UJRViewHolder setImageResource(int viewId, int resId) {
        ImageView imageView = (ImageView) findView(viewId);
        imageView.setImageResource(resId);
        return this;
    }
    public UJRViewHolder setImageResource(String viewIdStr, int resId) {
        ImageView imageView = (ImageView) findView(viewIdStr);
        imageView.setImageResource(resId);
        return this;
    }

    public void setItemEnabled(boolean enabled) {
        // Only the root's enabled state changes; View.setEnabled does not pass down to children.
        itemView.setEnabled(enabled);
    }

    public UJRViewHolder setSwitchChecked(String viewId, boolean checked) {
        Switch switchView = (Switch) findView(viewId);
        switchView.setChecked(checked);

        return this;
    }

    public UJRViewHolder setText(int viewId, String text) {
        TextView view = (TextView) findView(viewId);
        view.setText(text);
        return this;
    }
    public UJRViewHolder setText(String viewId, String text) {
        TextView view = (TextView) findView(viewId);
        view.setText(text);
        return this;
    }

    public UJRViewHolder setTextColor(String viewId, int color) {
        TextView view = (TextView) findView(viewId);
        view.setTextColor(color);
        return this;
    }
    public UJRViewHolder setTextOfMaterialTextView(String viewId, String text) {
        MaterialTextView view = (MaterialTextView) findView(viewId);
        view.setText(text);
        return this;
    }

    public UJRViewHolder setTextSize(String viewId, float size) {
        TextView view = (TextView) findView(viewId);
        // Pixels here, unlike VerifyCodeTextView.setTextSize, which uses sp; getTextSize also
        // returns pixels, so its value can be passed back here unchanged.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }
    public UJRViewHolder setTextSize(String viewId, float size,int unit) {
        TextView view = (TextView) findView(viewId);
        // unit is a TypedValue constant such as COMPLEX_UNIT_SP.
        view.setTextSize(unit, size);
        return this;
    }
    public UJRViewHolder setTextViewLayoutChangeListener(String viewId, View.OnLayoutChangeListener listener){
        TextView view = (TextView) findView(viewId);
        // Each call adds another listener and keeps the earlier ones, so binding the same holder
        // again stacks them.
        view.addOnLayoutChangeListener(listener);
        return this;
    }

    public UJRViewHolder setVisibility(String viewId, int visibility) {
        // visibility takes View.VISIBLE, INVISIBLE or GONE.
        View v = findView(viewId);
        v.setVisibility(visibility);

        return this;
    }
}
