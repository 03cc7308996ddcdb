/*
 * Int constants for the exception kinds. SOURCE retention keeps the IntDef for compile-time checks
 * of annotated ints only. ExceptionEvent.typeName maps 0 to "UNKNOWN_EXCEPTION" through its
 * default branch.
 */
package com.kwai.middleware.azeroth.logger;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kinds of exception event, numbered as ClientStat.ExceptionEvent.Type.
 */
@IntDef({ExceptionType.UNKNOWN_EXCEPTION, ExceptionType.CRASH, ExceptionType.EXCEPTION,
        ExceptionType.NATIVE_CRASH, ExceptionType.ANR})
@Retention(RetentionPolicy.SOURCE)
public @interface ExceptionType {
    int UNKNOWN_EXCEPTION = 0;
    int CRASH = 1;
    int EXCEPTION = 2;
    int NATIVE_CRASH = 3;
    int ANR = 4;
}
