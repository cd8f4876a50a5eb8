/*
 * Tags a type with a route string; with SOURCE retention it is dropped at compile time, so only
 * annotation processors see it.
 */
package com.dratelix.rollo.route;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface RolloRouteMap {
    String value();
}
