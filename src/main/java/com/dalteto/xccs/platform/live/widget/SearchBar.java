/*
 * Wraps an inflated search field in a LinearLayout that swaps itself for a filter popup when the
 * field is tapped. On release the bar is hidden and a fresh FilterPopupWindow is shown over the
 * activity content; dismissing the popup or searching from it brings the bar back, and a search
 * also copies the query into the field and forwards it to the OnLisenter.
 */
package com.dalteto.xccs.platform.live.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.utils.Utils;

public class SearchBar extends LinearLayout implements View.OnTouchListener {
    private View SearchBarView;
    private EditText filter_text;
    /**
     * Kept as an Activity because onTouch needs its window to find the content view and the status
     * bar height.
     */
    private Activity context;
    private OnLisenter lisenter;

    public SearchBar(Activity context) {
        super(context);
        this.context = context;
        SearchBarView = LayoutInflater.from(context).inflate(R.layout.include_searchbar, null);
        filter_text = (EditText) SearchBarView.findViewById(R.id.todo_filter_text);
        filter_text.setOnTouchListener(this);
        addView(SearchBarView);
    }

    public void setLisenter(OnLisenter lisenter) {
        this.lisenter = lisenter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP acts, so one tap opens one popup rather than one per down or move event.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                SearchBarView.setVisibility(GONE);
                Utils.closeKeybord(context, filter_text);
                // A new popup is built on every tap, and its anonymous listeners reach it through
                // this final local.
                final FilterPopupWindow filterPopupWindow = new FilterPopupWindow(context);
                filterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        SearchBarView.setVisibility(VISIBLE);
                    }
                });
                filterPopupWindow.setLisenter(new FilterPopupWindow.OnFilterLisenter() {
                    @Override
                    public void onSeach(String s) {
                        // Dismissing here also fires the onDismiss above, so the bar is made
                        // visible twice; the query is then copied into the field before the outer
                        // listener, if set, is told.
                        filterPopupWindow.dismiss();
                        SearchBarView.setVisibility(VISIBLE);
                        filter_text.setText(s);
                        if (lisenter != null) {
                            lisenter.onSearch(s);
                        }
                    }
                });
                //第一个参数指定触发的view，就是依赖哪个view来定位，所以这个view是一定会显示的。
                //第二个参数指定对齐方式，默认0, 1.Gravity.Left  2.Gravity.RIGHT 3.Gravity.CENTER_HORIZONTAL
                //第三个和第四个参数指定x、y的偏移量
                filterPopupWindow.showAtLocation((View) context.getWindow().getDecorView().findViewById(android.R.id.content), Gravity.NO_GRAVITY, 0, Utils.getStatusHeight(context));
                break;
        }
        // Returning false leaves the touch unconsumed, so the EditText still handles it as usual.
        return false;
    }

    public interface OnLisenter {
        void onSearch(String keypath);
    }
}
