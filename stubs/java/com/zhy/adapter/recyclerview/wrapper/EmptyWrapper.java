/* Stand-in for hongyangAndroid base-rvadapter's EmptyWrapper (not served by any registry): shows an
   empty-state layout as the single row while the wrapped adapter has no rows. */
package com.zhy.adapter.recyclerview.wrapper;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * Wraps an adapter. While the wrapped adapter has no rows (and an empty layout is set), the wrapper
 * shows one row: the empty layout. Notify the wrapper, not the wrapped adapter, after data changes.
 */
public class EmptyWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int ITEM_TYPE_EMPTY = Integer.MAX_VALUE - 1;

    private final RecyclerView.Adapter mInnerAdapter;
    private int mEmptyLayoutId;

    public EmptyWrapper(RecyclerView.Adapter adapter) {
        mInnerAdapter = adapter;
    }

    /** The layout shown while the wrapped adapter is empty. */
    public void setEmptyView(int layoutId) {
        mEmptyLayoutId = layoutId;
    }

    private boolean isEmpty() {
        return mEmptyLayoutId != 0 && mInnerAdapter.getItemCount() == 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_EMPTY) {
            return ViewHolder.createViewHolder(parent.getContext(), parent, mEmptyLayoutId);
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isEmpty()) {
            return;
        }
        mInnerAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmpty()) {
            return ITEM_TYPE_EMPTY;
        }
        return mInnerAdapter.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        if (isEmpty()) {
            return 1;
        }
        return mInnerAdapter.getItemCount();
    }
}
