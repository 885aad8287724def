package com.pgyersdk.crash;

import android.content.Context;

/**
 * Stand-in for the crash-reporting SDK, which is not served: registering reports nothing.
 */
public class PgyCrashManager {

    public static void register(Context context) {
    }
}
