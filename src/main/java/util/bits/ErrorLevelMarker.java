package util.bits;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import lang.Deprecated;
import lang.SinceVersion;

import annotation.AllowedTargets;
import annotation.MustBeDocumented;
import annotation.Retention2;
import annotation.RetentionKind;
import annotation.TargetKind;

/**
 * Marker for annotation classes, kept in the binary, deprecated with level
 * {@code ERROR} and available since version {@code 1.3}.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.ANNOTATION_TYPE)
@MustBeDocumented
@Retention2(RetentionKind.BINARY)
@AllowedTargets(allowedTargets = TargetKind.ANNOTATION_CLASS)
@Deprecated(level = Deprecated.DeprecationLevel.ERROR)
@SinceVersion(version = "1.3")
public @interface ErrorLevelMarker {
	
}
