/*
 * Holds one row view and caches child lookups by id, so setText and setImageResource search the
 * row's view tree only on the first request for each id.
 */
package com.dalteto.xccs.platform.live.widget.xrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    public View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
        convertView = itemView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // A missing id stores null, and get returns null for it again, so that id is searched
            // anew on every call.
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public void setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
    }

    public void setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
    }
}
