package com.pribevan.mars.view.rview.base;

import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Keeps the delegates of an adapter by view type. An item takes the view type of the first
 * delegate, in view type order, that accepts it.
 */
public class UJRViewDelegateManager<T> {
    private SparseArray<UJRViewItemDelegateBase<T>> delegates = new SparseArray<UJRViewItemDelegateBase<T>>();

    public int getItemViewDelegateCount() {
        return delegates.size();
    }

    /**
     * The delegate gets the next free view type.
     */
    public UJRViewDelegateManager<T> addDelegate(UJRViewItemDelegateBase<T> delegate) {
        int viewType = delegates.size();
        while (delegates.get(viewType) != null) {
            viewType++;
        }
        delegates.put(viewType, delegate);
        return this;
    }

    /**
     * A delegate already registered for viewType is replaced.
     */
    public UJRViewDelegateManager<T> addDelegate(int viewType, UJRViewItemDelegateBase<T> delegate) {
        delegates.put(viewType, delegate);
        return this;
    }

    public int getItemViewType(T item, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.valueAt(i).isForViewType(item, position)) {
                return delegates.keyAt(i);
            }
        }
        throw new IllegalArgumentException("No UJRViewItemDelegate added that matches position=" + position + " in data source");
    }

    public UJRViewItemDelegateBase<T> getItemViewDelegate(int viewType) {
        return delegates.get(viewType);
    }

    public void fillItem(UJRViewHolder holder, T item, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            UJRViewItemDelegateBase<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(item, position)) {
                delegate.fillItem(holder, item, position);
                return;
            }
        }
        throw new IllegalArgumentException("No UJRViewItemDelegate added that matches position=" + position + " in data source");
    }

    public void onViewHolderCreated(ViewGroup parent, UJRViewHolder holder, int viewType) {
        delegates.get(viewType).onViewHolderCreated(parent, holder, viewType);
    }
}
