package app.ui.view.util;

import android.view.View;

/**
 * View helpers.
 */
public class ViewUtils {

    /**
     * Shows view, or hides it without keeping its space.
     */
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
