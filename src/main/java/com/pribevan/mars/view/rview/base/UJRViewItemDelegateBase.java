package com.pribevan.mars.view.rview.base;

import android.view.ViewGroup;

/**
 * One kind of row of a UJRViewAdapterBase: which items it takes, its layout and how it binds them.
 */
public interface UJRViewItemDelegateBase<T> {
    boolean isForViewType(T item, int position);

    int getItemViewLayoutId();

    void onViewHolderCreated(ViewGroup parent, UJRViewHolder holder, int viewType);

    void fillItem(UJRViewHolder holder, T item, int position);
}
