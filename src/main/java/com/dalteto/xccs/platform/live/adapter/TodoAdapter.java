package com.dalteto.xccs.platform.live.adapter;

import android.content.Context;

import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.model.Todo;
import com.dalteto.xccs.platform.live.utils.TimeUtils;
import com.dalteto.xccs.platform.live.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.xccs.platform.live.widget.xrecyclerview.BaseRecyclerViewHolder;

import java.util.List;

public class TodoAdapter extends BaseRecyclerAdapter<Todo> {

    public TodoAdapter(Context context, List<Todo> datas) {
        super(context, datas);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_todo;
    }

    @Override
    protected void convert(BaseRecyclerViewHolder holder, Todo todo) {

        // Modules are compared exactly and case-sensitively; any value other than Workflow, Notice
        // or Forward, including null, gets the default icon.
        if ("Workflow".equals(todo.getSenderModule()))
            holder.setImageResource(R.id.iv_item_todo, R.drawable.icon_todo_shenpi);
        else if ("Notice".equals(todo.getSenderModule()))
            holder.setImageResource(R.id.iv_item_todo, R.drawable.icon_todo_notice);
        else if ("Forward".equals(todo.getSenderModule()))
            holder.setImageResource(R.id.iv_item_todo, R.drawable.icon_todo_forward);
        else
            holder.setImageResource(R.id.iv_item_todo, R.drawable.icon_todo_tianbao);

        holder.setText(R.id.tv_todo_title, todo.getTitle());
        holder.setText(R.id.tv_todo_descrition, todo.getDescription());

        // sendDatetime must match yyyy-MM-dd HH:mm:ss before it is passed to
        // TimeUtils.getTimeDifference for display.
        holder.setText(R.id.tv_todo_time, TimeUtils.getTimeDifference(TimeUtils.parse(todo.getSendDatetime(), "yyyy-MM-dd HH:mm:ss")));
    }
}
