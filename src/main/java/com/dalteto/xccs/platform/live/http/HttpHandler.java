/*
 * An Android Handler that keeps a Context and does nothing with any message it receives.
 */
package com.dalteto.xccs.platform.live.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class HttpHandler extends Handler{

    Context context;
    public HttpHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
    }

}
