/*
 * Wraps the system InputMethodManager to show, hide and toggle the soft keyboard, and keeps the
 * keyboard's measured height in the activity's private preferences. lockKeyboardHeight stores the
 * height, and isKeyboardHeightLocked reads it back only as a yes or no, so a later visit can tell
 * whether the measurement has already been made.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard for the chat's input.
 */
public class KeyboardUtils {
    /**
     * Preference key; getPreferences keeps one file per activity class, so each activity has its
     * own stored height.
     */
    private static final String KEYBOARD_HEIGHT = "keyboard_height";

    public static void showKeyboard(EditText editText) {
        // Focus comes first because showSoftInput acts on the view that currently holds input
        // focus.
        editText.requestFocus();
        inputMethodManager(editText.getContext()).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies the window token, which is all
        // hideSoftInputFromWindow needs.
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        inputMethodManager(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * True once the soft keyboard's height has been measured on this activity (lockKeyboardHeight),
     * so that the keyboard can be asked for directly: the chat's bar is already sized for it.
     */
    public static boolean isKeyboardHeightLocked(Activity activity) {
        // A stored height of 0 or less counts as not measured, so calling lockKeyboardHeight with
        // 0 clears the lock.
        return activity.getPreferences(Context.MODE_PRIVATE).getInt(KEYBOARD_HEIGHT, 0) > 0;
    }

    public static void lockKeyboardHeight(Activity activity, int height) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // isKeyboardHeightLocked sees the new value right away.
        activity.getPreferences(Context.MODE_PRIVATE).edit().putInt(KEYBOARD_HEIGHT, height).apply();
    }

    public static void toggleKeyboard(Context context) {
        inputMethodManager(context).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    private static InputMethodManager inputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
