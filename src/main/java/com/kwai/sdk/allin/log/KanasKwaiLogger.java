/*
 * Adapts the azeroth logger interface onto the Kanas logging singleton: each incoming event, page
 * tag, URL package and set of common params is rebuilt field by field with Kanas builders and
 * handed to Kanas.get(). The add methods that take an event object first call SampleUtils.sample
 * with that event's own sample ratio. They then either forward the rebuilt event or write a debug
 * line naming the dropped event. The convenience overloads funnel into those event-object
 * overloads, so they share the sampling step, while setCurrentPage and the build methods forward
 * without sampling. Enum-valued fields arrive as names and are turned into protobuf int constants
 * by reflection.
 */
package com.kwai.sdk.allin.log;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.JsonObject;
import com.kuaishou.protobuf.client.event.nano.ClientEvent;
import com.kuaishou.protobuf.log.stat.nano.ClientStat;
import com.kwai.kanas.Kanas;
import com.kwai.kanas.interfaces.CommonParams;
import com.kwai.kanas.interfaces.Element;
import com.kwai.kanas.interfaces.PageTag;
import com.kwai.kanas.interfaces.Task;
import com.kwai.middleware.azeroth.logger.CustomProtoEvent;
import com.kwai.middleware.azeroth.logger.CustomStatEvent;
import com.kwai.middleware.azeroth.logger.ElementPackage;
import com.kwai.middleware.azeroth.logger.ElementShowEvent;
import com.kwai.middleware.azeroth.logger.ExceptionEvent;
import com.kwai.middleware.azeroth.logger.ExceptionType;
import com.kwai.middleware.azeroth.logger.IKwaiLogger;
import com.kwai.middleware.azeroth.logger.Page;
import com.kwai.middleware.azeroth.logger.TaskEvent;
import com.kwai.middleware.azeroth.logger.UrlPackage;
import com.kwai.middleware.azeroth.utils.CommonUtils;
import com.kwai.middleware.azeroth.utils.JavaCalls;
import com.kwai.middleware.azeroth.utils.SampleUtils;
import com.kwai.middleware.azeroth.utils.TextUtils;

import java.util.Map;

class KanasKwaiLogger implements IKwaiLogger {

    private static final String TAG = "KanasKwaiLogger";

    /**
     * Copies the seven azeroth common-param fields one by one; any field not set here keeps the
     * Kanas builder's default.
     */
    private CommonParams buildCommonParams(
            @NonNull com.kwai.middleware.azeroth.logger.CommonParams commonParams) {
        return
                CommonParams
                        .builder()
                        .sdkName(commonParams.sdkName())
                        .subBiz(commonParams.subBiz())
                        .needEncrypt(commonParams.needEncrypt())
                        .realtime(commonParams.realtime())
                        .sampleRatio(commonParams.sampleRatio())
                        .h5ExtraAttr(commonParams.h5ExtraAttr())
                        .container(commonParams.container())
                        .build();
    }

    private PageTag convertToKanasPageTag(
            com.kwai.middleware.azeroth.logger.PageTag pageTag) {
        // Returns null both for a null tag and for a tag without an activity, because the Kanas
        // builder needs the activity in build; that null is then passed straight on to Kanas.
        return pageTag == null ? null : (pageTag.activity() == null
                ? null
                : PageTag.builder()
                .pageName(pageTag.pageName())
                .pageIdentity(pageTag.pageIdentity())
                .build(pageTag.activity()));
    }

    /**
     * Reads the static field whose name equals the given string on the protobuf nested class and
     * unboxes it to int. Any exception, such as an unknown or null name or a non-integer field,
     * yields defaultValue. For example, a task status name that matches no field on the Status
     * class gives 0.
     */
    private int convertToPbEnum(Class<?> klass, String name, int defaultValue) {
        try {
            return (int) JavaCalls.getStaticFieldOrThrow(klass, name);
        } catch (Exception ignore) {
        }
        return defaultValue;
    }

    private UrlPackage convertUrlPackage(ClientEvent.UrlPackage urlPackage) {
        // Converts a Kanas protobuf URL package and passes null through as null; the int page type
        // becomes a name through convertPageType, and null params become an empty string.
        return urlPackage == null
                ? null
                : UrlPackage.builder()
                .identity(urlPackage.identity)
                .page(urlPackage.page)
                .pageType(convertPageType(urlPackage.pageType))
                .params(TextUtils.emptyIfNull(urlPackage.params))
                .build();
    }

    @Override
    public void addCustomProtoEvent(CustomProtoEvent log) {
        // sample decides per call whether this event is kept; when it refuses, nothing reaches
        // Kanas and only a debug line is written.
        if (SampleUtils.sample(log.commonParams().sampleRatio())) {
            Kanas
                    .get()
                    .addCustomProtoEvent(
                            com.kwai.kanas.interfaces.CustomProtoEvent.builder()
                                    .eventId(log.eventId())
                                    .type(log.type())
                                    .payload(log.payload())
                                    .commonParams(buildCommonParams(log.commonParams()))
                                    .build()
                    );
        } else {
            Log.d(TAG, "Drop a CustomProtoEvent log, type: " + log.type()
                    + ", sampleRatio: " + log.commonParams().sampleRatio());
        }
    }

    @Override
    public void addCustomStatEvent(@Nullable String sdkName, @Nullable String subBiz,
                                   @NonNull String key, JsonObject value) {
        // A null JsonObject is sent as an empty string; otherwise its JSON text becomes the value.
        addCustomStatEvent(sdkName, subBiz, key, value == null ? "" : value.toString());
    }

    @Override
    public void addCustomStatEvent(@Nullable String sdkName, @Nullable String subBiz,
                                   @NonNull String key, Map<String, String> value) {
        // The map is serialised with the shared GSON instance, so a map of a to 1 is sent as the
        // string {"a":"1"}; a null map becomes an empty string.
        addCustomStatEvent(sdkName, subBiz, key,
                value == null ? "" : CommonUtils.GSON.toJson(value));
    }

    @Override
    public void addCustomStatEvent(@Nullable String sdkName, @NonNull String key, String value) {
        // With no sub-business given, an empty string rather than null is passed as subBiz.
        addCustomStatEvent(sdkName, "", key, value);
    }

    @Override
    public void addCustomStatEvent(@Nullable String sdkName, @Nullable String subBiz,
                                   @NonNull String key, String value) {
        // Only sdkName and subBiz are set on the common params; other fields, including the sample
        // ratio, keep the builder's defaults, and the CustomStatEvent overload then samples with
        // that default ratio.
        addCustomStatEvent(CustomStatEvent.builder()
                .commonParams(
                        com.kwai.middleware.azeroth.logger.CommonParams.builder()
                                .sdkName(sdkName)
                                .subBiz(subBiz)
                                .build())
                .key(key)
                .value(value)
                .build());
    }

    @Override
    public void addExceptionEvent(@Nullable String sdkName, @Nullable String subBiz,
                                  @NonNull Throwable throwable) {
        // The throwable is flattened to its stack-trace text and sent with exception type 2.
        addExceptionEvent(sdkName, subBiz,
                Log.getStackTraceString(throwable),
                2);
    }

    @Override
    public void addExceptionEvent(@Nullable String sdkName, @NonNull Throwable throwable) {
        addExceptionEvent(sdkName, "", throwable);
    }

    @Override
    public void addExceptionEvent(@Nullable String sdkName, @Nullable String subBiz,
                                  @NonNull String message, @ExceptionType int type) {
        // As with the stat overload, only sdkName and subBiz reach the common params, so sampling
        // uses the builder's default ratio.
        addExceptionEvent(
                ExceptionEvent.builder()
                        .commonParams(
                                com.kwai.middleware.azeroth.logger.CommonParams.builder()
                                        .sdkName(sdkName)
                                        .subBiz(subBiz)
                                        .build())
                        .message(message)
                        .type(type)
                        .build());
    }

    @Override
    public void addExceptionEvent(ExceptionEvent log) {
        // Uses the same sample-or-drop pattern as addCustomProtoEvent; the exception type is
        // looked up by name and falls back to 2 when no protobuf constant matches.
        if (SampleUtils.sample(log.commonParams().sampleRatio())) {
            Kanas.get().addExceptionEvent(
                    com.kwai.kanas.interfaces.ExceptionEvent.builder()
                            .eventId(log.eventId())
                            .message(log.message())
                            .type(convertToPbEnum(ClientStat.ExceptionEvent.Type.class, log.type(), 2))
                            .commonParams(buildCommonParams(log.commonParams()))
                            .build()
            );
        } else {
            Log.d(TAG, "Drop a ExceptionEvent log, message: " + log.message()
                    + ", sampleRatio: " + log.commonParams().sampleRatio());
        }
    }

    @Override
    public void addCustomStatEvent(CustomStatEvent log) {
        if (SampleUtils.sample(log.commonParams().sampleRatio())) {
            Kanas
                    .get()
                    .addCustomStatEvent(
                            com.kwai.kanas.interfaces.CustomStatEvent.builder()
                                    .eventId(log.eventId())
                                    .key(log.key())
                                    .value(log.value())
                                    .commonParams(buildCommonParams(log.commonParams()))
                                    .build()
                    );
        } else {
            Log.d(TAG, "Drop a CustomStatEvent log, key: " + log.key()
                    + ", sampleRatio: " + log.commonParams().sampleRatio());
        }
    }

    /**
     * Maps the protobuf page type code to a name: 1 gives NATIVE, 2 gives H5, 3 gives MINA, and
     * anything else, for example 0, gives UNKNOWN_PAGE_TYPE.
     */
    private String convertPageType(int pageType) {
        switch (pageType) {
            case 1:
                return "NATIVE";
            case 2:
                return "H5";
            case 3:
                return "MINA";
            default:
                return "UNKNOWN_PAGE_TYPE";
        }
    }

    /**
     * Without a page tag nothing is forwarded; only the overload that takes a PageTag reaches
     * Kanas.
     */
    @Override
    public void addElementShowEvent(ElementShowEvent log) {
        // Do nothing
    }

    @Override
    public void addElementShowEvent(ElementShowEvent log, com.kwai.middleware.azeroth.logger.PageTag pageTag) {
        // The page tag is converted but not checked, so a null or activity-less tag reaches Kanas
        // as null.
        if (SampleUtils.sample(log.commonParams().sampleRatio())) {
            Kanas
                    .get()
                    .addElementShowEvent(
                            Element.builder()
                                    .action(log.action())
                                    .eventId(log.eventId())
                                    .params(log.params())
                                    .details(log.details())
                                    .commonParams(buildCommonParams(log.commonParams()))
                                    .build(),
                            convertToKanasPageTag(pageTag)
                    );
        } else {
            Log.d(TAG, "Drop a ElementShowEvent log, action: " + log.action()
                    + ", sampleRatio: " + log.commonParams().sampleRatio());
        }
    }

    @Override
    public void addTaskEvent(TaskEvent log) {
        // Do nothing
    }

    @Override
    public void addTaskEvent(TaskEvent log, com.kwai.middleware.azeroth.logger.PageTag pageTag) {
        // Each of the four enum names is resolved separately with its own fallback: type and
        // operation type fall back to 1, while status and operation direction fall back to 0.
        if (SampleUtils.sample(log.commonParams().sampleRatio())) {
            Kanas
                    .get()
                    .addTaskEvent(
                            Task.builder()
                                    .action(log.action())
                                    .eventId(log.eventId())
                                    .params(log.params())
                                    .details(log.details())
                                    .type(convertToPbEnum(ClientEvent.TaskEvent.Type.class, log.type(), 1))
                                    .status(convertToPbEnum(ClientEvent.TaskEvent.Status.class,
                                            log.status(), 0))
                                    .operationType(
                                            convertToPbEnum(ClientEvent.TaskEvent.OperationType.class,
                                                    log.operationType(),
                                                    1))
                                    .operationDirection(
                                            convertToPbEnum(ClientEvent.TaskEvent.OperationDirection.class,
                                                    log.operationDirection(),
                                                    0))
                                    .sessionId(log.sessionId())
                                    .commonParams(buildCommonParams(log.commonParams()))
                                    .build(),
                            convertToKanasPageTag(pageTag)
                    );
        } else {
            Log.d(TAG, "Drop a TaskEvent log, action: " + log.action()
                    + ", sampleRatio: " + log.commonParams().sampleRatio());
        }
    }

    @Nullable
    @Override
    public ElementPackage buildElementPackage(String action, String params) {
        // Built locally with no Kanas call; a null params becomes an empty string, while action is
        // passed on as given.
        return ElementPackage
                .builder()
                .action(action)
                .params(TextUtils.emptyIfNull(params))
                .build();
    }

    @Nullable
    @Override
    public ElementPackage buildReferElementPackage(com.kwai.middleware.azeroth.logger.PageTag pageTag) {
        // Kanas may return null here, and that is returned as null rather than as an empty
        // package.
        final ClientEvent.ElementPackage elementPackage =
                Kanas.get().buildReferElementPackage(convertToKanasPageTag(pageTag));
        return elementPackage == null ? null : ElementPackage
                .builder()
                .action(elementPackage.action)
                .params(TextUtils.emptyIfNull(elementPackage.params))
                .build();
    }

    @Nullable
    @Override
    public UrlPackage buildReferUrlPackage(com.kwai.middleware.azeroth.logger.PageTag pageTag) {
        // Both URL builders convert through convertUrlPackage, so a null result from Kanas stays
        // null.
        return convertUrlPackage(Kanas.get().buildReferUrlPackage(convertToKanasPageTag(pageTag)));
    }

    @Nullable
    @Override
    public UrlPackage buildUrlPackage(com.kwai.middleware.azeroth.logger.PageTag pageTag) {
        return convertUrlPackage(Kanas.get().buildUrlPackage(convertToKanasPageTag(pageTag)));
    }

    @Override
    public void setCurrentPage(Page log) {
        // Unlike the add methods, this forwards every call without sampling; status, action type
        // and page type each fall back to 1 when the name matches no protobuf constant.
        Kanas
                .get()
                .setCurrentPage(
                        com.kwai.kanas.interfaces.Page.builder()
                                .identity(log.identity())
                                .name(log.name())
                                .eventId(log.eventId())
                                .params(log.params())
                                .details(log.details())
                                .createDuration(log.createDuration())
                                .status(convertToPbEnum(ClientEvent.ShowEvent.Status.class, log.status(), 1))
                                .actionType(convertToPbEnum(ClientEvent.ShowEvent.ActionType.class,
                                        log.actionType(),
                                        1))
                                .pageType(convertToPbEnum(ClientEvent.UrlPackage.PageType.class,
                                        log.pageType(), 1))
                                .commonParams(buildCommonParams(log.commonParams()))
                                .build()
                );
    }
}
