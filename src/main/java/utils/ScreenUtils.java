/*
 * Static helpers for chat pages that lay themselves out around system bars, notches and the
 * keyboard. Flags set on the decor view or the window switch between full screen and translucent
 * bars. Sizes are read from the Display or from the system's own dimension resources. Nothing is
 * cached, so each call reads the current window or resources again.
 */
package utils;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

/**
 * Screen sizes and system bars for the chat pages that lay themselves out around the bars and the
 * soft keyboard.
 */
public class ScreenUtils {
    /**
     * Both translucency flags are combined once, so setTransparentBars and clearTransparentBars
     * always add and remove the same pair.
     */
    private static final int TRANSPARENT_BARS =
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

    /** Hides the bars and lets the page use the whole screen, as the game does. */
    public static void setFullScreen(View decorView) {
        // IMMERSIVE_STICKY lets a swipe show the bars briefly and then hides them again without
        // clearing these flags; the LAYOUT flags keep the content laid out as if the bars were
        // absent.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void setTransparentBars(Window window) {
        window.addFlags(TRANSPARENT_BARS);
    }

    public static void clearTransparentBars(Window window) {
        window.clearFlags(TRANSPARENT_BARS);
    }

    /** The full height of the display in pixels, the bars included. */
    public static int getScreenHeight(FragmentActivity activity) {
        Point size = new Point();
        // getRealSize counts the bars, unlike getSize, which reports only the usable area.
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size.y;
    }

    /** True when the bars take part of the display, that is when the usable size is smaller than the real one. */
    public static boolean hasNavigationBar(FragmentActivity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        // Both axes are compared because in landscape the bar can sit at the side and shrink the
        // width instead of the height; for example, real 1080x2340 against usable 1080x2214 gives
        // true.
        return real.y > usable.y || real.x > usable.x;
    }

    public static int getNavigationBarHeight() {
        // The dimension is read whether or not a bar is shown, so callers pair this with
        // hasNavigationBar.
        return systemDimension("navigation_bar_height");
    }

    public static boolean isNotchScreen(FragmentActivity activity) {
        // Display cutouts are only reported from API 28 (P), so older versions always answer
        // false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        // Root insets are null until the decor view is attached, so a call made before the window
        // is shown returns false.
        return insets != null && insets.getDisplayCutout() != null;
    }

    /** A notch stands in the status bar, so its height is the status bar's. */
    public static int getNotchHeight() {
        return systemDimension("status_bar_height");
    }

    private static int systemDimension(String name) {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 for an unknown name, which gives a height of 0 instead of a
        // resource exception.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
