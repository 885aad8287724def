package com.dalteto.xccs.platform.live.http;

/**
 * An answer whose StatusCode is not 200; the message is the server's StatusDesc.
 */
public class ResultException extends RuntimeException {

    private final int code;

    public ResultException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
