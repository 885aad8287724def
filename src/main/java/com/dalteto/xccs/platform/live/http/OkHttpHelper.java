/*
 * Wraps OkHttp response bodies so that each read reports cumulative download progress to a
 * listener. addProgressClient returns a derived builder with a network interceptor that swaps
 * every response body for a ProgressResponseBody, whose forwarding source counts bytes as the
 * consumer reads them.
 */
package com.dalteto.xccs.platform.live.http;

import com.dalteto.xccs.platform.live.api.OnProgressResponseListener;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

public class OkHttpHelper {

    /**
     * A copy of builder whose answers report their download progress to listener. The given
     * builder is left as it is, so the clients it builds later report nothing.
     */
    public static OkHttpClient.Builder addProgressClient(OkHttpClient.Builder builder, final OnProgressResponseListener listener) {
        return builder.build().newBuilder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
            }
        });
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final BufferedSource source;

        ProgressResponseBody(final ResponseBody body, final OnProgressResponseListener listener) {
            this.body = body;
            // Progress is reported only as whoever consumes source() reads it, so a body that is
            // never read reports nothing.
            this.source = Okio.buffer(new ForwardingSource(body.source()) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // The end-of-stream read returns -1, which adds 0 and reports done; e.g. a
                    // 1000-byte body read as 600 then 400 reports 600, 1000, then 1000 with done
                    // true.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // contentLength() is -1 when the size is unknown, and the listener receives
                    // that value as is.
                    listener.onResponseProgress(totalBytesRead, body.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            });
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            return source;
        }
    }
}
