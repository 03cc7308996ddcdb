package com.kwai.common.internal.net.base;

/**
 * The outcome of KwaiNetwork.request: status code and message, the body text of a 200 answer,
 * and the error that ended the request early, if any. Code -1 means no status was received.
 */
public class Response {

    private final int code;
    private final String message;
    private String body;
    private Throwable throwable;

    public Response(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int code() {
        return code;
    }

    public String body() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    /**
     * A 2xx status with no error.
     */
    public boolean isSuccessful() {
        return throwable == null && code >= 200 && code < 300;
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", message=" + message
                + (throwable != null ? ", error=" + throwable : "") + "}";
    }
}
