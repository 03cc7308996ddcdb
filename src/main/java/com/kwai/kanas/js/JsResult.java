package com.kwai.kanas.js;

/**
 * The answer to a web page's call: result 1 on success, else an error code with error_msg.
 */
public class JsResult {
    public int result;
    public String error_msg;
}
