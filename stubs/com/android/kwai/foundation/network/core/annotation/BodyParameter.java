/*
 * A stand-in of the kwai network library's @BodyParameter annotation, written from its callers.
 */
package com.android.kwai.foundation.network.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface BodyParameter {
    /** The form field; empty for a Map whose entries are all sent. */
    String value() default "";
}
