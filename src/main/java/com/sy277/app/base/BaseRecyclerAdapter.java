/*
 * Drives a RecyclerView over a list of mixed items. Builder.bind pairs each item class with an
 * AbsItemHolder in two parallel lists, and the index in those lists serves as the view type. That
 * index picks the holder that inflates the layout, creates the ViewHolder and binds the item. The
 * adapter hands itself to each holder on construction, and its int-keyed tags carry extra values
 * the holders can read.
 */
package com.sy277.app.base;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sy277.app.base.holder.AbsHolder;
import com.sy277.app.base.holder.AbsItemHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of mixed items: each item's class picks the AbsItemHolder bound to it in the Builder.
 */
public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<AbsHolder> {
    /**
     * Parallel to holders: the holder at index i serves items whose class is the one at index i
     * here.
     */
    private final List<Class<?>> types;
    private final List<AbsItemHolder> holders;
    private final List<T> data = new ArrayList<>();
    private final SparseArray<Object> tags = new SparseArray<>();

    private BaseRecyclerAdapter(List<Class<?>> types, List<AbsItemHolder> holders) {
        this.types = types;
        this.holders = holders;
        for (AbsItemHolder holder : holders) {
            holder.setAdapter(this);
        }
    }

    public BaseRecyclerAdapter<T> setTag(int key, Object value) {
        tags.put(key, value);
        return this;
    }

    public Object getTag(int key) {
        return tags.get(key);
    }

    public void addData(T item) {
        data.add(item);
        notifyItemInserted(data.size() - 1);
    }

    public void addAllData(List<? extends T> list) {
        if (list != null) {
            data.addAll(list);
            // The start is the old size: with 3 items and 2 added, positions 3 and 4 are
            // announced. A null list changes nothing.
            notifyItemRangeInserted(data.size() - list.size(), list.size());
        }
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public List<T> getData() {
        // The live list is returned; changes made through it are not announced to the
        // RecyclerView.
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The exact class is matched, so an item whose class is a subclass of a bound class finds
        // no holder and throws; if one class is bound twice, the first binding wins.
        int type = types.indexOf(data.get(position).getClass());
        if (type < 0) {
            throw new IllegalStateException("no holder bound for " + data.get(position).getClass());
        }
        return type;
    }

    @Override
    public AbsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AbsItemHolder holder = holders.get(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(holder.getLayoutResId(), parent, false);
        return holder.createViewHolder(view);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(AbsHolder holder, int position) {
        // The view type is recomputed here to pick the holder that binds this item.
        holders.get(getItemViewType(position)).onBindViewHolder(holder, data.get(position));
    }

    public static class Builder<T> {
        private final List<Class<?>> types = new ArrayList<>();
        private final List<AbsItemHolder> holders = new ArrayList<>();

        public Builder<T> bind(Class<?> type, AbsItemHolder<?, ?> holder) {
            types.add(type);
            holders.add(holder);
            return this;
        }

        public BaseRecyclerAdapter<T> build() {
            return new BaseRecyclerAdapter<>(types, holders);
        }
    }
}
