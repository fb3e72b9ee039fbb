/*
 * Takes a Drawable and uses it as the icon of a CustomAlertDialog built for the stored activity,
 * with the stored title and subtitle and one button whose click runs the stored Runnable. The
 * dialog is shown at once and stays open when the user touches outside it.
 */
package app.radar;

import android.graphics.drawable.Drawable;

import com.bridemex.radarbot.MainActivity;

import app.ui.dialog.AlertParams;
import app.ui.dialog.CustomAlertDialog;

import java.util.Objects;

public final class IconDialogConsumer implements androidx.core.util.Consumer {
    public final MainActivity activity;
    public final String title;
    public final String subtitle;
    public final String buttonLabel;
    public final Runnable onClick;

    public IconDialogConsumer(MainActivity mainActivity, String title, String subtitle, String buttonLabel, Runnable onClick) {
        activity = mainActivity;
        this.title = title;
        this.subtitle = subtitle;
        this.buttonLabel = buttonLabel;
        this.onClick = onClick;
    }

    @Override
    public final void accept(Object obj) {
        // The consumer is untyped, so a non-Drawable argument makes this cast throw
        // ClassCastException.
        Drawable icon = (Drawable) obj;
        Objects.requireNonNull(activity);
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
        AlertParams params = builder.params;
        params.titleRes = 0;
        params.title = title;
        params.messageRes = 0;
        params.message = subtitle;
        params.iconRes = 0;
        params.icon = icon;
        params.cancelable = true;
        // The slot -1 is the value of DialogInterface.BUTTON_POSITIVE.
        builder.setButton(-1, buttonLabel, new ButtonClickListener(onClick));
        AlertParams styleParams = builder.params;
        styleParams.closeMode = 2;
        CustomAlertDialog dialog = new CustomAlertDialog(builder);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
