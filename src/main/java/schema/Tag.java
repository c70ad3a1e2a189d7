/*
 * Field annotation read at run time, carrying one descriptor string per model field.
 */
package schema;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tag of a model field: "index/type", with "/ref" when the field holds other models.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Tag {
    String value();
}
