package com.calnedor.hang.rtprinter.util;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * New files for saved pictures, in a folder of the app's own storage.
 */
public class SaveMediaFileUtil {

    public static final int MEDIA_TYPE_IMAGE = 1;

    /**
     * A new file named by the time in the folder dirName; null when the folder can't be made.
     */
    public static File getOutputMediaFile(Context context, String dirName, int type) {
        // Null when shared storage is unavailable; then the app's internal files folder is used.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, dirName);
        // An existing folder is reused; only a failed mkdirs gives null.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // Milliseconds keep two saves in the same second apart; Locale.US keeps the digits ASCII.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        if (type == MEDIA_TYPE_IMAGE) {
            return new File(dir, "IMG_" + timeStamp + ".jpg");
        }
        // Only MEDIA_TYPE_IMAGE gets a file; any other type gives null.
        return null;
    }
}
