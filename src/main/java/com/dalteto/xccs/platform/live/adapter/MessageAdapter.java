/*
 * Shows messages in a list that can switch into a multi-select mode. The selection is a set of
 * list positions, not message IDs: showCheckBox and checkAll reset or fill it and redraw,
 * onBindViewHolder restores each checkbox from it, and getArrayID turns it into the
 * comma-separated message IDs the server expects. Because positions are stored, the set stays
 * meaningful only while mDatas keeps the same order and size.
 */
package com.dalteto.xccs.platform.live.adapter;

import android.content.Context;
import android.view.View;

import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.model.Message;
import com.dalteto.xccs.platform.live.utils.TimeUtils;
import com.dalteto.xccs.platform.live.widget.SmoothCheckBox;
import com.dalteto.xccs.platform.live.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.xccs.platform.live.widget.xrecyclerview.BaseRecyclerViewHolder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageAdapter extends BaseRecyclerAdapter<Message> {

    /**
     * Decides in onBindViewHolder whether a row tap toggles the checkbox or goes to the item click
     * listener.
     */
    private boolean isCheckboxVisible;
    /**
     * Checked positions as Integers, so they compare equal to the Integer tags stored on the
     * checkboxes.
     */
    private Set<Integer> ids;

    public MessageAdapter(Context context, List<Message> datas) {
        super(context, datas);
        ids = new HashSet<>();
    }

    /**
     * Left empty because onBindViewHolder is overridden and does all the binding itself.
     */
    @Override
    protected void convert(BaseRecyclerViewHolder holder, Message s) {}

    @Override
    protected int getLayoutId() {
        return R.layout.item_message;
    }

    @Override
    public void onBindViewHolder(final BaseRecyclerViewHolder holder, final int position) {
        Message message = mDatas.get(position);
        holder.setText(R.id.tv_message_title, message.getTitle());
        holder.setText(R.id.tv_message_descrition, message.getDescription());
        // The send time must match yyyy-MM-dd HH:mm:ss before it is passed to
        // TimeUtils.getTimeDifference.
        holder.setText(R.id.tv_message_time, TimeUtils.getTimeDifference(TimeUtils.parse(message.getSendDateTime(), "yyyy-MM-dd HH:mm:ss")));
        final SmoothCheckBox cb = ((SmoothCheckBox) holder.convertView.findViewById(R.id.cb_message));
        // The position is stored on the recycled checkbox, so the restored check state and the
        // listener below both refer to the row it is bound to now.
        cb.setTag(position);
        cb.setChecked(ids.contains(cb.getTag()));
        // Checking adds the tagged position once; unchecking removes it. The tag is read from the
        // view when the event fires, not from the captured position.
        cb.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                SmoothCheckBox cb = ((SmoothCheckBox) holder.convertView.findViewById(R.id.cb_message));
                if (isChecked) {
                    if (!ids.contains(cb.getTag()))
                        ids.add((Integer) cb.getTag());
                } else {
                    if (ids.contains(cb.getTag())) {
                        ids.remove(cb.getTag());
                    }
                }
            }
        });
        // In selection mode a row tap toggles the checkbox, which runs the listener above, so
        // tapping row 3 adds or removes 3. Otherwise the checkbox is hidden and taps go to the
        // item click listener, if set.
        if (isCheckboxVisible) {
            cb.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SmoothCheckBox cb = ((SmoothCheckBox) holder.convertView.findViewById(R.id.cb_message));
                    cb.toggle();
                }
            });
        } else {
            cb.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onItemClick(v, position, mDatas.get(position));
                }
            });
        }
    }

    /**
     * Switching mode either way drops every selection and redraws all rows, so the checkboxes show
     * or hide.
     */
    public void showCheckBox(boolean visible) {
        this.isCheckboxVisible = visible;
        ids.clear();
        notifyDataSetChanged();
    }

    /**
     * Selecting all fills the set with positions 0 to size-1, so 5 messages give {0,1,2,3,4}.
     */
    public void checkAll(boolean checked) {
        if (checked) {
            ids.clear();
            for (int i = 0; i < mDatas.size(); i++) {
                ids.add(i);
            }
        } else {
            ids.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Joins the IDs of the checked messages with commas and no trailing comma, so positions {0,2}
     * with IDs 11 and 42 give "11,42". The order follows the HashSet, not the list, and an empty
     * selection gives "".
     */
    public String getArrayID() {
        StringBuilder result = new StringBuilder("");
        Integer[] arr = ids.toArray(new Integer[ids.size()]);
        String id ="";
        for (int i = 0; i < arr.length; i++) {
            if (i == arr.length - 1) {
                id=String.valueOf(mDatas.get(arr[i]).getID());
                result.append(id);
            } else {
                id=String.valueOf(mDatas.get(arr[i]).getID());
                result.append(id);
                result.append(",");
            }
        }
        return result.toString();
    }
}
