package app.core.eula;

import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.bridemex.radars_uk_free.R;

/**
 * The licence agreement: its text (HTML, with an optional style block) and the accept and decline
 * buttons. Accepting records the acceptance in EulaPreferences and runs acceptListener; declining
 * runs closeListener. The dialog can't be dismissed otherwise. Built by the constructor, shown by
 * the caller (pending).
 */
public final class EulaDialog
{
    /** The look of the dialog. */
    public interface Theme
    {
        /** The dialog's theme resource. */
        int getDialogTheme();
    }

    public static final class Builder
    {
        public final Context context;
        public String eulaText;
        public String styleText;
        public Runnable acceptListener;
        public Theme theme;
        public Runnable closeListener;

        public Builder(Context context) {
            this.context = context;
        }
    }

    /** The dialog, built and not shown yet. */
    public final AlertDialog pending;

    public EulaDialog(final Builder builder) {
        final Context context = builder.context;
        WebView view = new WebView(context);
        String html = (builder.styleText != null ? builder.styleText : "") + builder.eulaText;
        view.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

        AlertDialog.Builder dialog = builder.theme != null
                ? new AlertDialog.Builder(context, builder.theme.getDialogTheme())
                : new AlertDialog.Builder(context);
        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                EulaPreferences.get(context).setAccepted();
                if (builder.acceptListener != null)
                    builder.acceptListener.run();
            }
        });
        dialog.setNegativeButton(R.string.decline, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (builder.closeListener != null)
                    builder.closeListener.run();
            }
        });
        this.pending = dialog.create();
    }
}
