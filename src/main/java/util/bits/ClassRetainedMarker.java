package util.bits;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import lang.Deprecated;

import annotation.AllowedTargets;
import annotation.MustBeDocumented;
import annotation.Retention2;
import annotation.RetentionKind;
import annotation.TargetKind;

/**
 * Marker for annotation classes, kept in the binary.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.ANNOTATION_TYPE)
@MustBeDocumented
@Retention2(RetentionKind.BINARY)
@AllowedTargets(allowedTargets = TargetKind.ANNOTATION_CLASS)
@Deprecated
public @interface ClassRetainedMarker {
	
}
