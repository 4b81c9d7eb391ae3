package com.draletor.DraleTor.location.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Position of a field in the serialized upload sequence.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldOrder {
	/**
	 * Runtime retention lets the order be read by reflection; the value ranks the field in the
	 * upload sequence.
	 */
	int order();
}
