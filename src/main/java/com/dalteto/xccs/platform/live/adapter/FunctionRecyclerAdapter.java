package com.dalteto.xccs.platform.live.adapter;

import android.content.Context;

import com.dalteto.xccs.platform.live.widget.xrecyclerview.BaseRecyclerAdapter;

import java.util.List;

/**
 * Base of the function grid's adapter; the row contract is BaseRecyclerAdapter's.
 */
public abstract class FunctionRecyclerAdapter<T> extends BaseRecyclerAdapter<T> {

    public FunctionRecyclerAdapter(Context context, List<T> datas) {
        super(context, datas);
    }
}
