// Stand-in for LitePal (its renamed copy com.example.litepal, not served): stores the mapped models in
// SQLite, as configured by assets/litepal.xml.
package com.example.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for LitePal (renamed copy, com.example.litepal): the column annotation. unique adds a
 * UNIQUE constraint to the field's column, index an index on it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    boolean unique() default false;

    boolean index() default false;
}
