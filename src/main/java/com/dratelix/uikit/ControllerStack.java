/*
 * A Stack of ViewController with no added members, so index 0 is the bottom and push adds at the
 * top.
 */
package com.dratelix.uikit;

import java.util.Stack;

class ControllerStack extends Stack<ViewController> {
}
