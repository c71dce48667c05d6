/*
 * A stand-in of the kwai network library's @CallThreadType annotation, written from its callers.
 */
package com.android.kwai.foundation.network.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import com.android.kwai.foundation.network.ThreadType;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface CallThreadType {
    ThreadType value() default ThreadType.Main;
}
