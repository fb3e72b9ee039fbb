package app.core.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's small static helpers: logging, colour shading and blending, colour arrays and stream
 * reading.
 */
public final class AppHelpers {
    private AppHelpers() {
    }

    /** Debug log line. */
    public static void debug(String tag, String message) {
        Logger.debug(tag, message);
    }

    /**
     * The colour with its brightness (HSV value) scaled by value and its saturation scaled by
     * saturation; alpha is kept. For example white with 0.7 gives a light grey.
     */
    public static int shade(int color, float value, float saturation) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = Math.min(1f, hsv[1] * saturation);
        hsv[2] = Math.min(1f, hsv[2] * value);
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * Multiplies two colours channel by channel, alpha included: a mask of 0x20FFFFFF gives the
     * colour at alpha 0x20, and 0xFFFFFFFF gives the colour unchanged.
     */
    public static int multiply(int mask, int color) {
        return Color.argb(Color.alpha(mask) * Color.alpha(color) / 255,
                Color.red(mask) * Color.red(color) / 255,
                Color.green(mask) * Color.green(color) / 255,
                Color.blue(mask) * Color.blue(color) / 255);
    }

    /** The colours of an array resource. */
    public static int[] colors(Context context, int arrayRes) {
        TypedArray array = context.getResources().obtainTypedArray(arrayRes);
        int[] colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = array.getColor(i, Color.GRAY);
        }
        array.recycle();
        return colors;
    }

    /** The whole stream as UTF-8 text; the stream is closed. */
    public static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
