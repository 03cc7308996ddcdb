package com.kwai.common.internal.net.base;

import com.kwai.common.internal.net.OkHttpManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request for KwaiNetwork.request: URL, method, headers and, for anything but GET, a body.
 */
public class Request {

    public final URL url;
    public final String method;
    public final Map<String, String> headers;
    public final RequestBody body;

    private Request(Builder builder) throws MalformedURLException {
        // The stand-in server setting (OkHttpManager) applies here too, so these requests reach
        // the same server as the OkHttp ones.
        this.url = new URL(OkHttpManager.rewriteUrl(builder.url));
        this.method = builder.method;
        this.headers = Collections.unmodifiableMap(new LinkedHashMap<>(builder.headers));
        this.body = builder.body;
    }

    @Override
    public String toString() {
        return method + " " + url;
    }

    public static class Builder {
        private String url;
        private String method = "GET";
        private final Map<String, String> headers = new LinkedHashMap<>();
        private RequestBody body;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder get() {
            this.method = "GET";
            this.body = null;
            return this;
        }

        public Builder post(RequestBody body) {
            this.method = "POST";
            this.body = body;
            return this;
        }

        /**
         * Adds the headers to those set so far; a later value for the same name replaces the
         * earlier one. Null names and values are skipped.
         */
        public Builder headers(Map<String, String> headers) {
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        this.headers.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            return this;
        }

        /**
         * @throws MalformedURLException when no URL was set or it is not a valid URL
         */
        public Request build() throws MalformedURLException {
            if (url == null) {
                throw new MalformedURLException("url == null");
            }
            return new Request(this);
        }
    }
}
