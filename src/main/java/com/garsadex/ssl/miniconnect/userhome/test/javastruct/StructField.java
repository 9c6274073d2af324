package com.garsadex.ssl.miniconnect.userhome.test.javastruct;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <P>
 * To preserve order of the data fields pack/unpack to byte[] operations a <em>StructField Annotation</em> should be
 * associated with each field of the POJO class annotated with {@link StructClass} annotation. The <strong>order</strong>
 * property of this annotation indicates the order of the field.
 * </p>
 * 
 * @see {@link JavaStruct}
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface StructField {
	
	/**
	 * Field position in the packed bytes follows this value rather than source order, so
	 * renumbering changes the byte layout.
	 */
	int order();
	
}
