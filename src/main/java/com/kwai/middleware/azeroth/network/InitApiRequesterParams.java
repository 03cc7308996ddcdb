package com.kwai.middleware.azeroth.network;

import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * How the middleware reaches its API: the hosts to try in order, the common parameters of every
 * request, and the host's changes to the HTTP client.
 */
public interface InitApiRequesterParams {

    BaseApiParams getApiParams();

    void reprocessOkHttpClientBuilder(OkHttpClient.Builder builder);

    List<Interceptor> getCustomApiInterceptors();

    List<String> getHosts();

    boolean useHttps();

    boolean useStandardSSLSocketFactory();
}
