/*
 * Login outcome callback: success returns an integer status, and failure carries no detail.
 */
package com.dalteto.xccs.platform.live.api;

public interface OnLoginListener {

    void onSuccess(int status);

    void onFail();

}
