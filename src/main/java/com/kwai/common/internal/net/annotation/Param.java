package com.kwai.common.internal.net.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A request parameter of a KwaiHttp request method, named by value (the argument's class name
 * when empty).
 */
@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Param {

    String value() default "";

    /**
     * URL-encode the value before it is sent.
     */
    boolean encoded() default false;

    /**
     * Fill the next format specifier of the path instead of being sent as a parameter.
     */
    boolean inPath() default false;
}
