/*
 * A last-in-first-out stack of view controllers that takes all its behaviour from java.util.Stack.
 */
package com.dratelix.uikit;

import java.util.Stack;

class NavigationStack extends Stack<ViewController>
{

    public NavigationStack()
    {
        super();
    }
}
