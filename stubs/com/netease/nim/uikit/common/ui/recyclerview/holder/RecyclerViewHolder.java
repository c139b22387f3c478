// Replacement for the NetEase IM UI kit (not served by a registry): binds one item type of a multi-item adapter.
package com.netease.nim.uikit.common.ui.recyclerview.holder;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerViewHolder<T extends RecyclerView.Adapter, V extends RecyclerView.ViewHolder, K> {
    private final T adapter;

    public RecyclerViewHolder(T adapter) {
        this.adapter = adapter;
    }

    public T getAdapter() {
        return adapter;
    }

    /** Called on every bind of an item of this holder's type. */
    public abstract void convert(V holder, K data, int position, boolean isScrolling);
}
