package com.kwai.opensdk.allin.internal.bind;

/**
 * The bind screen currently open. It receives the server's answer to a bind request.
 */
public interface IBindHandler {
    void onBindResponse(GameBindKwaiResponse response);
}
