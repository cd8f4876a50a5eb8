package app.strings;

/** Looks a string up by key, giving defaultValue when there is none. */
interface StringLookup {
    String getString(String key, String defaultValue);
}
