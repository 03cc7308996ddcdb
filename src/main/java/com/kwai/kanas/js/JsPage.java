package com.kwai.kanas.js;

import com.google.gson.JsonElement;

/**
 * A page view from a web page: the page name, its ClientEvent.ShowEvent status, and its params
 * and content as JSON.
 */
public class JsPage extends JsParams {
    public String page;
    public int status = 1;
    public JsonElement pageParams;
    public JsonElement content;
}
