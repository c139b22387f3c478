// Replacement for the NetEase IM UI kit (not served by a registry): item and child taps and long presses of a RecyclerView.
package com.netease.nim.uikit.common.ui.recyclerview.listener;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;

public abstract class SimpleClickListener<T extends BaseQuickAdapter> implements RecyclerView.OnItemTouchListener {
    private GestureDetector detector;
    private RecyclerView recyclerView;

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (detector == null || recyclerView != rv) {
            recyclerView = rv;
            detector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    dispatch(e, false);
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    dispatch(e, true);
                }
            });
        }
        detector.onTouchEvent(e);
        return false;
    }

    @SuppressWarnings("unchecked")
    private void dispatch(MotionEvent e, boolean longPress) {
        View item = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (item == null) return;
        RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(item);
        int position = vh.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        T adapter = (T) recyclerView.getAdapter();
        if (vh instanceof BaseViewHolder) {
            for (int id : ((BaseViewHolder) vh).getChildClickViewIds()) {
                View child = item.findViewById(id);
                if (child == null || !child.isShown()) continue;
                Rect r = new Rect(0, 0, child.getWidth(), child.getHeight());
                recyclerView.offsetDescendantRectToMyCoords(child, r);
                if (r.contains((int) e.getX(), (int) e.getY())) {
                    if (longPress) onItemChildLongClick(adapter, child, position);
                    else onItemChildClick(adapter, child, position);
                    return;
                }
            }
        }
        if (longPress) onItemLongClick(adapter, item, position);
        else onItemClick(adapter, item, position);
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public abstract void onItemClick(T adapter, View view, int position);

    public abstract void onItemLongClick(T adapter, View view, int position);

    public abstract void onItemChildClick(T adapter, View view, int position);

    public abstract void onItemChildLongClick(T adapter, View view, int position);
}
