/*
 * Base for single-layout RecyclerView adapters. Subclasses supply the row layout and fill a holder
 * from one item, while this class inflates rows, counts them from the data list and sets tap and
 * long-press callbacks on each bound row. getDatas returns the list the adapter reads, not a copy,
 * so a caller that changes it must notify the adapter itself.
 */
package com.dalteto.xccs.platform.live.widget.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over mDatas (never null): each row is getLayoutId() filled by convert, and a tap
 * or long press goes to the OnItemClickListener.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewHolder> {

    protected Context mContext;
    protected List<T> mDatas;
    protected OnItemClickListener<T> mOnItemClickListener;

    public BaseRecyclerAdapter(Context context, List<T> datas) {
        mContext = context;
        // A null list becomes an empty ArrayList, so getItemCount returns 0 instead of failing.
        mDatas = datas == null ? new ArrayList<T>() : datas;
    }

    public List<T> getDatas() {
        return mDatas;
    }

    protected abstract int getLayoutId();

    protected abstract void convert(BaseRecyclerViewHolder holder, T t);

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false the RecyclerView adds the row itself; parent is still passed so
        // the layout's own size parameters apply.
        return new BaseRecyclerViewHolder(LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, final int position) {
        final T item = mDatas.get(position);
        convert(holder, item);
        // Listeners are set again on every bind because a recycled row must report its new
        // position and item. mOnItemClickListener is read at click time, so a listener set after
        // binding still applies.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position, item);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemLongClick(v, position, item);
                }
                // The long press counts as handled only when a listener exists; otherwise false
                // lets normal handling go on.
                return mOnItemClickListener != null;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T model);

        void onItemLongClick(View view, int position, T model);
    }
}
