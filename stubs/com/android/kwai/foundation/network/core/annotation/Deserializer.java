/*
 * A stand-in of the kwai network library's @Deserializer annotation, written from its callers.
 */
package com.android.kwai.foundation.network.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import com.android.kwai.foundation.network.core.deserializers.BeanDeserializer;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Deserializer {
    Class<? extends BeanDeserializer> value();
}
