/*
 * Stand-in for SmartTable (com.bin.david.form): a small working table view that draws the rows of
 * a list of @SmartTable beans, one column per @SmartColumn field.
 */
package com.bin.david.form.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a bean class whose instances are table rows; name is the table title. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SmartTable {
    String name() default "";
}
