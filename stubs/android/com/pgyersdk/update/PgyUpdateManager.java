package com.pgyersdk.update;

import android.app.Activity;

/**
 * Stand-in for the app-update distribution SDK, which is not served. The check answers "no
 * update" unless a test's own call to setAvailableUpdate has given one.
 */
public class PgyUpdateManager {

    private static String availableUpdate;

    /**
     * A test's own call: the JSON the next checks report as available, or null for none.
     */
    public static void setAvailableUpdate(String updateJson) {
        availableUpdate = updateJson;
    }

    public static void register(Activity activity, String providerAuthority, UpdateManagerListener listener) {
        if (availableUpdate != null) {
            listener.onUpdateAvailable(availableUpdate);
        } else {
            listener.onNoUpdateAvailable();
        }
    }

    public static void unregister() {
    }
}
