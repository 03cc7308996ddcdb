/*
 * Its methods take either a finished event object or the raw pieces to log (sdkName, subBiz, key,
 * value or throwable). The build... methods return packages that describe a page or element and
 * may return null.
 */
package com.kwai.middleware.azeroth.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The log sink the middleware SDKs write to; the host sets it on Azeroth. The overloads without a
 * subBiz use "".
 */
public interface IKwaiLogger {

    void addCustomProtoEvent(CustomProtoEvent log);

    void addCustomStatEvent(CustomStatEvent log);

    /**
     * In these overloads the value comes as text, a Gson JsonObject or a String map, and key is
     * marked non-null.
     */
    void addCustomStatEvent(@Nullable String sdkName, @NonNull String key, String value);

    void addCustomStatEvent(@Nullable String sdkName, @Nullable String subBiz, @NonNull String key,
                            String value);

    void addCustomStatEvent(@Nullable String sdkName, @Nullable String subBiz, @NonNull String key,
                            JsonObject value);

    void addCustomStatEvent(@Nullable String sdkName, @Nullable String subBiz, @NonNull String key,
                            Map<String, String> value);

    void addExceptionEvent(ExceptionEvent log);

    void addExceptionEvent(@Nullable String sdkName, @NonNull Throwable throwable);

    void addExceptionEvent(@Nullable String sdkName, @Nullable String subBiz, @NonNull Throwable throwable);

    /**
     * type takes one of the ExceptionType constants, such as ExceptionType.ANR.
     */
    void addExceptionEvent(@Nullable String sdkName, @Nullable String subBiz, @NonNull String message,
                           @ExceptionType int type);

    void addElementShowEvent(ElementShowEvent log);

    /**
     * Same event, plus a PageTag naming the page showing it belongs to.
     */
    void addElementShowEvent(ElementShowEvent log, PageTag pageTag);

    void addTaskEvent(TaskEvent log);

    void addTaskEvent(TaskEvent log, PageTag pageTag);

    void setCurrentPage(Page log);

    /**
     * Callers must handle a null result from each of these four builders.
     */
    @Nullable
    ElementPackage buildElementPackage(String action, String params);

    @Nullable
    ElementPackage buildReferElementPackage(PageTag pageTag);

    @Nullable
    UrlPackage buildReferUrlPackage(PageTag pageTag);

    @Nullable
    UrlPackage buildUrlPackage(PageTag pageTag);
}
