package com.kwai.common.internal.net.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A cookie sent with a KwaiHttp request, named by value (the argument's class name when empty).
 */
@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Cookie {

    String value() default "";

    /**
     * URL-encode the value before it is sent.
     */
    boolean encoded() default false;
}
