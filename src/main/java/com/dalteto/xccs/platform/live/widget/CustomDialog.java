/*
 * Builds dialogs from one of several layouts, wiring only the views that layout contains. Builder
 * collects title, message, button listeners, layout and outside-touch cancelling; create()
 * inflates the layout, fills the views found by id and binds buttons so that a click calls its
 * listener and then dismisses. updateProgress later moves the progress bar when the layout has one
 * and shows the percentage in the message view.
 */
package com.dalteto.xccs.platform.live.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalteto.xccs.platform.live.R;

/**
 * The app's dialog: a title, a message and up to two buttons, or a loading or progress body.
 */
public class CustomDialog extends Dialog {

    /**
     * Set by create(); null when the chosen layout has no dialog_progress view.
     */
    private ProgressBar progressBar;
    private TextView messageView;

    public CustomDialog(Context context) {
        super(context);
    }

    public void updateProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        // Every layout used with this dialog must contain dialog_message, since create() and this
        // method both write to it; e.g. progress 42 shows "42%".
        messageView.setText(progress + "%");
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        /**
         * Stays 0 unless setContentView is called, which makes create() use dialog_normal.
         */
        private int layoutResId;
        /**
         * Touching outside cancels the dialog unless this is turned off.
         */
        private boolean canceledOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The button shows only when a listener is given; a click calls it and closes the dialog.
         */
        public Builder setPositiveButton(OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        /**
         * 0 gives the plain message body; otherwise dialog_loading or dialog_include_progress.
         */
        public Builder setContentView(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder setIsCanceledOutside(boolean canceledOutside) {
            this.canceledOutside = canceledOutside;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // Must run before setContentView, which is why that call comes at the end of create().
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = LayoutInflater.from(context).inflate(layoutResId == 0 ? R.layout.dialog_normal : layoutResId, null);
            TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
            if (titleView != null) {
                titleView.setText(title);
                // A null or empty title hides the title view rather than leaving a blank row.
                titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            }
            dialog.messageView = (TextView) view.findViewById(R.id.dialog_message);
            dialog.messageView.setText(message);
            dialog.progressBar = (ProgressBar) view.findViewById(R.id.dialog_progress);
            // Buttons are looked up by id, so a layout without them skips binding.
            bindButton(dialog, view.findViewById(R.id.dialog_positive), positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, view.findViewById(R.id.dialog_negative), negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(canceledOutside);
            return dialog;
        }

        private void bindButton(final CustomDialog dialog, View button, final OnClickListener listener, final int which) {
            if (button == null) {
                return;
            }
            // The click handler is attached even when the button is hidden; a hidden button cannot
            // be clicked, so listener is non-null whenever the handler runs.
            button.setVisibility(listener == null ? View.GONE : View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, which);
                    // The dialog closes after the listener returns, whichever button was pressed.
                    dialog.dismiss();
                }
            });
        }
    }
}
