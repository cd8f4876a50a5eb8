/*
 * Holds shared constants: one Boolean set to true and two null Strings.
 */
package app.defaults;

public final class Defaults {
    public static final Boolean defaultFlag = true;
    public static final String unusedName = null;
    public static final String unusedLabel = null;
}
