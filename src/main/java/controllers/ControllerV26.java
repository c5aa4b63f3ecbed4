/*
 * Adds no behavior of its own: the path argument decides how WindowInsetsHelper hides the bars.
 */
package controllers;

import android.view.Window;

import decor.DecorViewHelper;

import insets.WindowInsetsHelper;

/**
 * The system-bar controller from API 26 to 29.
 */
public final class ControllerV26 extends WindowInsetsHelper {
    public ControllerV26(Window window, DecorViewHelper decor, int path) {
        super(window, decor, path);
    }
}
