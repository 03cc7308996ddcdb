package com.kwai.kanas.js;

/**
 * What every call from a web page carries: the name of the JS function to call back with a
 * JsResult (may be missing).
 */
public class JsParams {
    public String callback;
}
