package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stands in for LitePal's @Column (org.litepal.annotation.Column). LitePal is not served by any
 * registry the build uses, so this small replacement is written from the app's model classes:
 * they only give a column's default value, which org.litepal.LitePal puts into the table's DDL.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    String defaultValue();
}
