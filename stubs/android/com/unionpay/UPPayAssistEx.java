package com.unionpay;

import android.content.Context;

/**
 * Stand-in for the UnionPay SDK, a billing service that is not rebuilt: nothing is paid.
 */
public class UPPayAssistEx {

    public static final int PLUGIN_NOT_FOUND = -1;

    private static String lastTn;

    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        lastTn = tn;
        return PLUGIN_NOT_FOUND;
    }

    /**
     * The transaction number last handed over, for a test to see it.
     */
    public static String getLastTn() {
        return lastTn;
    }
}
