/*
 * Declares a final class with no members of its own.
 */
package com.dratelix.ikea.controller;

public final class ControllerUtils {
}
