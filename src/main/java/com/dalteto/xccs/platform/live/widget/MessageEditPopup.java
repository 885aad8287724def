/*
 * Shows a full-width popup holding a check box and a commit button. The listener passed to the
 * constructor hears each toggle of the box, while the commit button closes the popup and hands the
 * box's final state to the OnFinishListener set afterwards.
 */
package com.dalteto.xccs.platform.live.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalteto.xccs.platform.live.R;

public class MessageEditPopup extends PopupWindow implements View.OnClickListener {
    /**
     * Package-visible and may stay null; onClick checks it before calling.
     */
    OnFinishListener onFinishListener;
    private SmoothCheckBox checkBox;

    public MessageEditPopup(Context context, SmoothCheckBox.OnCheckedChangeListener onCheckedChangeListener) {
        View menuView = LayoutInflater.from(context).inflate(R.layout.popup_message_edit, null);
        //设置弹出框显示的布局
        setContentView(menuView);
        // The cast assumes the layout declares cb_message_edit as a SmoothCheckBox; the field is
        // read again when commit is pressed.
        checkBox = (SmoothCheckBox) menuView.findViewById(R.id.cb_message_edit);
        checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
        TextView msg_edit_commit = (TextView) menuView.findViewById(R.id.msg_edit_commit);
        msg_edit_commit.setOnClickListener(this);
        //设置弹出窗体的宽高
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.album_popupwindow);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msg_edit_commit:
                // Dismissing first means the popup closes even when no finish listener is set; the
                // listener then gets isChecked, e.g. true if the box was ticked.
                dismiss();
                if (onFinishListener != null)
                    onFinishListener.onselect(checkBox.isChecked());
                break;
        }
    }

    public void setEditCommitText(String title) {
        // Looks the button up again through getContentView, which works because the constructor
        // already set the inflated layout as content.
        TextView msg_edit_commit = (TextView) getContentView().findViewById(R.id.msg_edit_commit);
        msg_edit_commit.setText(title);
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    public interface OnFinishListener {
        void onselect(boolean isAllSelect);
    }
}
