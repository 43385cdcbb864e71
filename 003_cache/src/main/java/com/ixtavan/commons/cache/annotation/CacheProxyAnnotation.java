/*
 * Marks methods whose return values the caching aspect stores; runtime retention lets the aspect
 * read these values.
 */
package com.ixtavan.commons.cache.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface CacheProxyAnnotation {
	public String keyPrefix() default "";
	public int[] keysPosition() default {};
	// Has no default, so every use must give it; values below 1 turn caching off.
	public int cacheSecond();
}
