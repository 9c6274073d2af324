package com.garsadex.ssl.miniconnect.userhome.test.javastruct;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <P>
 * Indicates that the POJO Object can be packed 
 * to equivalent byte[] and reverse.
 * </p>
 * 
 * @see {@link JavaStruct}
 * @see {@link StructField}
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface StructClass {
	
}
