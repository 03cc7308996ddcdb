package com.kwai.kanas.js;

import com.google.gson.JsonElement;

/**
 * A task from a web page, with the ClientEvent.TaskEvent type, status and operation type.
 */
public class JsTask extends JsParams {
    public String action;
    public int taskType = 1;
    public int status;
    public int operationType = 1;
    public String sessionId;
    public JsonElement elementParams;
    public JsonElement content;
}
