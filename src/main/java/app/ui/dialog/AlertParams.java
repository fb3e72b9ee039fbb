package app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Holds every value a CustomAlertDialog shows. The dialog reads them when its view is inflated,
 * so they may be set before the view exists. Of each value/resource pair only one is used: a
 * resource id of 0 means "none".
 */
public class AlertParams
{
    /**
     * One button's settings. Index 0 is the positive button, 1 the negative and 2 the neutral.
     */
    public static class ButtonParams
    {
        public CharSequence text;
        public int textRes;
        public DialogInterface.OnClickListener listener;
        /** Tint colour; 0 leaves the button as it is. */
        public int color;
        public Drawable icon;
        public int iconRes;
        /** Side of the icon: 0 left, 1 top, 2 right, 3 bottom. */
        public int iconPosition;
    }

    public final Context context;
    /** Dialog theme; 0 selects the app's dialog theme. */
    public final int themeResId;
    /** Dialog layout; 0 selects R.layout.dialog_alert. */
    public int layoutRes;

    public String title;
    public int titleRes;
    public String message;
    public int messageRes;
    public String footer;
    public int footerRes;
    public Drawable icon;
    public int iconRes;
    public Drawable image;
    public int imageRes;
    public boolean hideImageInLandscape;
    /** Custom content placed in the dialog's content frame. */
    public View view;
    public int viewRes;

    public final ButtonParams[] buttonParams = { new ButtonParams(), new ButtonParams(), new ButtonParams() };

    public DialogInterface.OnClickListener closeListener;
    /** Close button: 0 shown for cancelable dialogs without a negative button, 2 always, other values never. */
    public int closeMode;
    /** Buttons in portrait: 0 stacked only when all three show, 1 in a row, other values stacked. */
    public int portraitButtonsLayout;

    public DialogInterface.OnShowListener showListener;
    public boolean cancelable = true;
    public DialogInterface.OnCancelListener cancelListener;
    public DialogInterface.OnDismissListener dismissListener;
    /** Re-arranges image and buttons when the orientation changes. */
    public boolean autoRotate;

    public AlertParams(Context context, int themeResId)
    {
        this.context = context;
        this.themeResId = themeResId;
    }
}
