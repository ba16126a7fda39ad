package com.calnedor.hang.rtprinter.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar drawn over the app's own title bar.
 */
public class EnhancedStatusBarUtils {

    /**
     * Transparent status bar; lightText false gives dark icons on the light title bars.
     */
    public static void setImmersiveStatusBar(Activity activity, boolean lightText) {
        Window window = activity.getWindow();
        // The translucent flag would override the colour set below, so it is cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // setStatusBarColor only takes effect while the window draws the system bar backgrounds
        // itself.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN lets the content run under the status bar; LAYOUT_STABLE keeps the
        // insets fixed when bars show or hide.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (!lightText) {
            // This flag asks for dark status bar icons.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * From API 35 the window is always laid out edge to edge: let the content view take the
     * system bars' insets so that it starts below the status bar.
     */
    public static void setupCorrectLayoutBehavior(Activity activity) {
        // Set on the decor view, so the insets are applied once for the whole window.
        activity.getWindow().getDecorView().setFitsSystemWindows(true);
    }
}
