package com.garsadex.ssl.miniconnect.userhome.test.javastruct;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <P>
 * Marker annotation to mark an array or {@link CString} field of a {@link StructClass} POJO that has a length data field.
 * 
 * The entity should be packed/unpacked with variable size based on the other field data values.
 * 
 * @see {@link JavaStruct}
 * @see {@link ArrayLengthMarker}
 * </p>
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ArrayLengthMarker {
	
	/**
	 * Names the field in the same struct class whose value gives this array's or CString's length
	 * when packing and unpacking.
	 */
	String fieldName();
	
}
