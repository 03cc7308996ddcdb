package com.kwai.allin.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks one step of an integration flow (init, login, pay, ...) that the checker follows. The
 * method records the step as a JSON line through CheckRecorder.record; the keys of that line are
 * the members here plus "_method".
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ForCheck {

    /**
     * The step this method stands for, e.g. "login".
     */
    String current();

    /**
     * Steps that finish the flow, e.g. "login_success".
     */
    String[] expect() default {};

    /**
     * Steps allowed right after this one. Empty means any step may follow.
     */
    String[] next() default {};

    /**
     * The flow the step belongs to, e.g. "login_with_ui".
     */
    String function() default "";

    /**
     * Human-readable module name shown in the checker's messages.
     */
    String model() default "";
}
