package com.sy277.app.base.holder;

import android.content.Context;
import android.view.View;

import com.sy277.app.base.BaseRecyclerAdapter;

/**
 * Binds one item type of a BaseRecyclerAdapter: its layout, its ViewHolder, and the binding of an
 * item to it.
 */
public abstract class AbsItemHolder<T, VH extends AbsHolder> {
    protected Context mContext;
    /** The adapter this holder is bound to; its tags carry what the host hands the holders. */
    protected BaseRecyclerAdapter<?> mAdapter;

    public AbsItemHolder(Context context) {
        this.mContext = context;
    }

    public abstract int getLayoutResId();

    public abstract VH createViewHolder(View view);

    public abstract void onBindViewHolder(VH holder, T item);

    public void setAdapter(BaseRecyclerAdapter<?> adapter) {
        this.mAdapter = adapter;
    }
}
