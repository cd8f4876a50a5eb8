package app.common;

/**
 * Options for loading a page into a web view. No option is read yet.
 */
public class LoadOptions {
}
