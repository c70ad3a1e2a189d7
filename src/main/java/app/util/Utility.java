package app.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a class that holds only static helpers.
 */
@Target(ElementType.TYPE)
public @interface Utility {
}
