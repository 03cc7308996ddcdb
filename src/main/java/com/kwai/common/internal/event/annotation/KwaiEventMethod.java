package com.kwai.common.internal.event.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an event method of an event interface. Calls to it on the proxy from
 * KwaiEventCenter.post are delivered to every registered KwaiEventHandler that implements the
 * interface; calls to unmarked methods are dropped.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface KwaiEventMethod {
}
