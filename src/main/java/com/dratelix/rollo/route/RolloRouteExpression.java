/*
 * Pairs a compiled regex with a URL pattern string; the no-argument constructor leaves both fields
 * null.
 */
package com.dratelix.rollo.route;

import java.util.regex.Pattern;

public class RolloRouteExpression {

    public Pattern pattern;

    public String urlPattern;

    public RolloRouteExpression(Pattern pattern, String urlPattern) {
        this.pattern = pattern;
        this.urlPattern = urlPattern;
    }

    public RolloRouteExpression() {
    }
}
