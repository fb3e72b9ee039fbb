package app.common.files;

import android.content.Context;

import app.core.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers of the radar database: wipe a folder, log a line, read a bundled text asset.
 */
public class FileHelpers {

    /**
     * Deletes what the folder holds, sub-folders included; the folder itself too when deleteSelf
     * is set. A missing folder is ignored.
     */
    public static void deleteFiles(File dir, boolean deleteSelf) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFiles(file, true);
            }
        }
        if (deleteSelf) dir.delete();
    }

    public static void logInfo(String tag, String message) {
        Logger.debug(tag, message);
    }

    /** The whole asset as UTF-8 text. */
    public static String readAssetText(Context context, String path) throws IOException {
        InputStream is = context.getAssets().open(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            is.close();
        }
    }
}
