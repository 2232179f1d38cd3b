/*
 * Stand-in for the Jackson 1.x annotation bundled in Flurry's old SDK (not served); read by the
 * stand-in ObjectMapper beside it.
 */
package com.flurry.org.codehaus.jackson.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonIgnoreProperties {

	String[] value() default {};

	boolean ignoreUnknown() default false;
}
