package app.support;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Resource helpers.
 */
public class ResourceUtils {

    /**
     * The colours of an array resource (an array of colour values or references).
     */
    public static int[] getColorArray(Context context, int arrayRes) {
        TypedArray array = context.getResources().obtainTypedArray(arrayRes);
        int[] colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = array.getColor(i, 0);
        }
        array.recycle();
        return colors;
    }
}
