/*
 * Stand-in for SmartTable (com.bin.david.form): a small working table view that draws the rows of
 * a list of @SmartTable beans, one column per @SmartColumn field.
 */
package com.bin.david.form.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a field shown as a column; columns are ordered by id, name is the column title. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SmartColumn {
    int id() default 0;

    String name() default "";

    boolean fixed() default false;
}
