/*
 * Builds a focusable, full-width popup from popup_filter and sends both ways of submitting through
 * search(): the keyboard's search action and the filter_search button. search() passes the trimmed
 * field text to the listener set with setLisenter, and does nothing while no listener is set.
 */
package com.dalteto.xccs.platform.live.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.base.BasePopupWindow;

/**
 * The search popup: a text field whose search action, or the search button, hands the text on.
 */
public class FilterPopupWindow extends BasePopupWindow {

    private OnFilterLisenter lisenter;
    private final EditText filterText;

    public FilterPopupWindow(Context context) {
        super(context);
        init(0, R.layout.popup_filter, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, null);
        // A PopupWindow must be focusable for its EditText to take keyboard input.
        setFocusable(true);
        filterText = (EditText) getContentView().findViewById(R.id.filter_text);
        filterText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes only the search action; every other action returns false
                // so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        getContentView().findViewById(R.id.filter_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    private void search() {
        if (lisenter != null) {
            // Trimmed, so input made only of spaces reaches the listener as an empty string.
            lisenter.onSeach(filterText.getText().toString().trim());
        }
    }

    public void setLisenter(OnFilterLisenter lisenter) {
        this.lisenter = lisenter;
    }

    public interface OnFilterLisenter {
        void onSeach(String s);
    }
}
