/*
 * Reports progress as bytes read so far, the total length, and whether the transfer is complete.
 */
package com.dalteto.xccs.platform.live.api;

public interface OnProgressResponseListener {
    void onResponseProgress(long bytesRead, long contentLength, boolean done);
}
