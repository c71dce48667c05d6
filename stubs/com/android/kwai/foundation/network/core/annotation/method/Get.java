/*
 * A stand-in of the kwai network library's @Get annotation, written from its callers.
 */
package com.android.kwai.foundation.network.core.annotation.method;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Get {}
