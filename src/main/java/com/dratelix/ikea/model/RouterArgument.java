/*
 * Carries a title and an optional untyped context, both mutable; the one-argument constructor
 * leaves context null until setContext is called.
 */
package com.dratelix.ikea.model;

public class RouterArgument {

    String title;

    Object context;

    public RouterArgument(String title) {
        this.title = title;
    }

    public RouterArgument(String title, Object context) {
        this.title = title;
        this.context = context;
    }

    public Object getContext() {
        return context;
    }

    public String getTitle() {
        return title;
    }

    public void setContext(Object context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
