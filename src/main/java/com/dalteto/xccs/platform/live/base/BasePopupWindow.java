package com.dalteto.xccs.platform.live.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import java.util.Timer;
import java.util.TimerTask;

/**
 * PopupWindow base with a transparent background, sizing set up in init, timed auto-close and a
 * few placement shortcuts.
 */
public abstract class BasePopupWindow extends PopupWindow {
    private Context context;
    private Handler handler;
    private long delay;

    public BasePopupWindow(Context context) {
        super(context);
        this.context = context;
        // A transparent colour gives the popup a non-null background that draws nothing.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void init(int animationStyle, int root, int width, int height, Handler handler) {
        // Inflated with a null parent, so the layout root's own layout params are not applied.
        View view = LayoutInflater.from(context).inflate(root, null);
        init(animationStyle, view, width, height, handler);
    }

    public void init(int animationStyle, View view, int width, int height, Handler handler) {
        this.handler = handler;
        // An animationStyle of 0 keeps the default animation.
        if (animationStyle != 0) {
            this.setAnimationStyle(animationStyle);
        }
        this.setContentView(view);
        this.setWidth(width);
        this.setHeight(height);
    }

    /**
     * delay is in milliseconds. Each call starts a new Timer, ended once it has run, so calling
     * twice schedules two closes. A handler created here binds to the calling thread's Looper,
     * which that thread must have.
     */
    public void setDelayClose(long delay) {
        this.delay = delay;
        if(handler==null){
            handler= new Handler();
        }
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                // The Timer thread does not dismiss directly. The dismiss is posted to the
                // handler's thread and skipped if the popup is already closed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowing()) {
                            dismiss();
                        }
                    }
                });
            }
        }, delay);
    }

    public void showAtTopCenter(View view) {
        this.showAtLocation(view, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
    }

    public void showAtBottomCenter(View view) {
        this.showAtLocation(view, Gravity.CENTER | Gravity.BOTTOM, 0, 0);
    }
    public void showAtCenter(View view) {
        this.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    public void showViewBelow(View button) {
        this.showAsDropDown(button);
    }
}
