package com.dalteto.xccs.platform.live.http;

/**
 * An answer whose StatusCode is not 200; the message is the server's StatusDesc.
 */
public class ResultException extends RuntimeException {

    public ResultException(String message) {
        super(message);
    }
}
