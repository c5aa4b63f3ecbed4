package controllers;

import android.view.Window;

import decor.DecorViewHelper;

import insets.WindowInsetsHelper;

/**
 * The system-bar controller before API 26, and from API 30 to 34.
 */
public final class DefaultController extends WindowInsetsHelper {
    /**
     * Adds nothing to WindowInsetsHelper. The path alone decides how the bars are hidden.
     */
    public DefaultController(Window window, DecorViewHelper decor, int path) {
        super(window, decor, path);
    }
}
