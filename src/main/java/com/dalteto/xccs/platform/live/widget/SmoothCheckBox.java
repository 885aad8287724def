/*
 * Adapts CheckBox's change callback: setOnCheckedChangeListener installs a platform listener that
 * forwards each change with this instance as the source, typed as SmoothCheckBox.
 */
package com.dalteto.xccs.platform.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * A check box that tells its listener which SmoothCheckBox changed.
 */
public class SmoothCheckBox extends CheckBox {

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // SmoothCheckBox.this is the same object as buttonView, but it needs no cast from
                // CompoundButton.
                listener.onCheckedChanged(SmoothCheckBox.this, isChecked);
            }
        });
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }
}
