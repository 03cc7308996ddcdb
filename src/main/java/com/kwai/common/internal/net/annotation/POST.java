package com.kwai.common.internal.net.annotation;

import com.kwai.common.internal.net.KwaiHttpHost;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a KwaiHttp request method as a POST to host + path. The path may hold format specifiers
 * (%1$s, ...) filled by the @Param(inPath = true) arguments in order.
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface POST {

    KwaiHttpHost host();

    String path();

    /**
     * true sends the @Param values as one JSON object body; false sends them as a urlencoded form.
     */
    boolean paramToJson() default false;
}
