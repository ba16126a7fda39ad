package com.calnedor.hang.rtprinter.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

/**
 * dp to pixel conversion and the screens' orientation.
 */
public class DensityUtils {

    /**
     * Rounds to the nearest pixel rather than down: 3dp at density 1.5 is 4.5, and 4.5 + 0.5 casts
     * to 5.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /** Every screen is laid out for portrait. */
    public static void setOritation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
