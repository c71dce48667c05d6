/*
 * A stand-in of the kwai network library's @LogicRecognize annotation, written from its callers.
 */
package com.android.kwai.foundation.network.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import com.android.kwai.foundation.network.core.ILogicRecognizer;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LogicRecognize {
    Class<? extends ILogicRecognizer> value();
}
