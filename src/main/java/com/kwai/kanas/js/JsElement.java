package com.kwai.kanas.js;

import com.google.gson.JsonElement;

/**
 * An element shown on a web page: its action, and its params and content as JSON.
 */
public class JsElement extends JsParams {
    public String action;
    public JsonElement elementParams;
    public JsonElement content;
}
