/*
 * Static helpers that show short or long Snackbar messages and turn a failed network call's
 * exception into a user-facing message. checkHttpException picks the string by exception type and
 * falls back to an unknown-error message that is also logged.
 */
package com.dalteto.xccs.platform.live.widget;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.google.gson.JsonSyntaxException;
import com.dalteto.xccs.platform.live.R;
import com.dalteto.xccs.platform.live.base.BaseActivity;
import com.dalteto.xccs.platform.live.http.ResultException;
import com.dalteto.xccs.platform.live.utils.Logger;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ToastHelper {

    /**
     * Shows a short Snackbar and returns it, so the caller can still act on it, such as dismissing
     * it early.
     */
    public static Snackbar getShakbar(View view, String msg){
        Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_SHORT);
        snackbar.show();
        return snackbar;
    }

    public static void showShabarShort(View view, String msg){
        Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show();
    }

    public static void showShabarLong(View view, String msg){
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show();
    }

    public static void checkHttpException(Context context, Throwable ex, View view) {
        // A ResultException carries its own message, shown both as a Snackbar and through the
        // activity's showError; context must then be a BaseActivity, or the cast throws
        // ClassCastException.
        if (ex instanceof ResultException) {
            showShabarLong(view, ex.getMessage());
            ((BaseActivity) context).showError(ex.getMessage());
        } else if (ex instanceof UnknownHostException)
            showShabarLong(view, context.getString(R.string.http_net_error));
        else if (ex instanceof JsonSyntaxException)
            showShabarLong(view, context.getString(R.string.http_data_error));
        else if (ex instanceof SocketTimeoutException)
            showShabarLong(view, context.getString(R.string.http_timeout_error));
        else if (ex instanceof ConnectException)
            showShabarLong(view, context.getString(R.string.http_net_error));
        else {
            // Only this fallback branch logs, passing the original throwable to the logger along
            // with the message.
            String msg = context.getString(R.string.http_unknown_error);
            showShabarLong(view, msg);
            Logger.e(msg, ex);
        }
    }
}
