/*
 * Callbacks for HttpRequest results; HttpRequest passes null to onError.
 */
package com.dalteto.xccs.platform.live.http;

public interface OnHttpRequestListener {

    void onNext(ResultWebServiceModel model);
    void onError(ResultWebServiceModel model);
}
