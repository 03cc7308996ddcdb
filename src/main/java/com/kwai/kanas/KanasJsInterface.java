/*
 * Bridges a WebView's JavaScript to the Kanas logger: each of the three exposed methods receives
 * one JSON string. parseAndInvoke reads it twice with Gson, first as JsParams to get the callback
 * name and then as the concrete page, element or task type. The matching static handler turns that
 * object into a Page, Element or Task and passes it to Kanas.get(). The outcome is returned by
 * loading a javascript: URL that calls the named callback with a JsResult.
 */
package com.kwai.kanas;

import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.kwai.kanas.interfaces.Element;
import com.kwai.kanas.interfaces.Page;
import com.kwai.kanas.interfaces.Task;
import com.kwai.kanas.js.JsElement;
import com.kwai.kanas.js.JsPage;
import com.kwai.kanas.js.JsParams;
import com.kwai.kanas.js.JsResult;
import com.kwai.kanas.js.JsTask;
import com.kwai.middleware.azeroth.utils.TextUtils;

import java.lang.reflect.Type;
import java.util.Locale;

@Deprecated
public class KanasJsInterface {

    public static final String NAME = "Kanas";

    private static final String TAG = "KanasJsInterface";
    /**
     * Result code given to the JavaScript callback on any failure; success always reports 1.
     */
    private static final int ERROR_CODE = 412;
    /**
     * For example, callback "onDone" with data {"result":1} becomes
     * javascript:onDone({"result":1}).
     */
    private static final String CALLBACK_FORMAT = "javascript:%s(%s)";
    /**
     * Caps the number of stack-trace characters copied into error_msg.
     */
    private static final int MAX_ERROR_MSG_LENGTH = 1000;

    private static final Gson GSON = new Gson();

    private WebView webView;

    public KanasJsInterface(WebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void setCurrentPage(@NonNull String param) {
        parseAndInvoke(param, JsPage.class, KanasJsInterface::handlePage);
    }

    /**
     * Pages coming from the web are always given pageType 2; null params or content are turned
     * into strings by toStringOrEmpty instead of being passed through.
     */
    private static void handlePage(JsPage jsPage) {
        Page page = Page.builder()
                .name(jsPage.page)
                .status(jsPage.status)
                .params(TextUtils.toStringOrEmpty(jsPage.pageParams))
                .details(TextUtils.toStringOrEmpty(jsPage.content))
                .pageType(2)
                .build();
        Kanas.get().setCurrentPage(page);
    }

    @JavascriptInterface
    public void showElement(@NonNull String param) {
        parseAndInvoke(param, JsElement.class, KanasJsInterface::handleElement);
    }

    private static void handleElement(JsElement jsElement) {
        Element element = Element.builder()
                .action(jsElement.action)
                .params(TextUtils.toStringOrEmpty(jsElement.elementParams))
                .details(TextUtils.toStringOrEmpty(jsElement.content))
                .build();
        Kanas.get().addElementShowEvent(element);
    }

    @JavascriptInterface
    public void addTask(@NonNull String param) {
        parseAndInvoke(param, JsTask.class, KanasJsInterface::handleTask);
    }

    private static void handleTask(JsTask jsTask) {
        Task task = Task.builder()
                .action(jsTask.action)
                .type(jsTask.taskType)
                .status(jsTask.status)
                .operationType(jsTask.operationType)
                .sessionId(jsTask.sessionId)
                .params(TextUtils.toStringOrEmpty(jsTask.elementParams))
                .details(TextUtils.toStringOrEmpty(jsTask.content))
                .build();
        Kanas.get().addTaskEvent(task);
    }

    private interface ParamCallback<T> {
        void invoke(T param);
    }

    private void callbackSuccess(@Nullable String callback) {
        if (callback != null) {
            JsResult jsResult = new JsResult();
            jsResult.result = 1;
            sendResult(callback, jsResult);
        }
    }

    private void callbackError(@Nullable String callback, Throwable throwable) {
        if (callback != null) {
            JsResult jsResult = new JsResult();
            jsResult.result = ERROR_CODE;
            jsResult.error_msg = TextUtils.take(Log.getStackTraceString(throwable), MAX_ERROR_MSG_LENGTH);
            sendResult(callback, jsResult);
        }
    }

    /**
     * If the first parse fails, the input is only logged, because no callback name is known and so
     * there is nothing to reply to. A missing callback is logged but the event is still recorded,
     * just without a reply. A null second parse, and any throwable from the handler, both reach
     * callbackError.
     */
    private <T extends JsParams> void parseAndInvoke(@NonNull String rawParam, Type type,
            @NonNull ParamCallback<T> paramCallback) {
        String callback = null;
        try {
            JsParams jsParams = GSON.fromJson(rawParam, JsParams.class);
            // Gson returns null for the literal input "null", which leaves the callback unset.
            callback = jsParams == null ? null : jsParams.callback;
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "Invalid parameter format: " + rawParam);
            return;
        }
        if (callback == null) {
            Log.e(TAG, "Missing callback function: " + rawParam);
        }
        try {
            T param = GSON.fromJson(rawParam, type);
            // A null result is turned into a syntax error so the caller gets the 412 reply instead
            // of a NullPointerException inside the handler.
            if (param == null) {
                throw new JsonSyntaxException(rawParam);
            }
            paramCallback.invoke(param);
            callbackSuccess(callback);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "Invalid parameter format: " + rawParam);
            callbackError(callback, e);
        } catch (Throwable e) {
            Log.e(TAG, "Unhandled exception : ", e);
            callbackError(callback, e);
        }
    }

    /**
     * WebView calls must run on the main thread, while JavascriptInterface methods are invoked on
     * a background thread, so off-main calls are posted to the view.
     */
    private void sendResult(@NonNull String callback, Object data) {
        // Null data yields an empty argument list, as in javascript:cb().
        String result = data == null ? "" : GSON.toJson(data);
        String script = String.format(Locale.US, CALLBACK_FORMAT, callback, result);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.loadUrl(script);
        } else {
            webView.post(() -> webView.loadUrl(script));
        }
    }
}
