package com.pgyersdk.update;

/**
 * Stand-in for the update SDK's result listener (the SDK is not served).
 */
public abstract class UpdateManagerListener {

    public abstract void onUpdateAvailable(String result);

    public abstract void onNoUpdateAvailable();
}
