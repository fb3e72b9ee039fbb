package app.radar;

import com.bridemex.radars_uk_free.R;

import app.core.eula.EulaDialog;

/** The app's look for the licence agreement dialog. */
public final class EulaTheme implements EulaDialog.Theme
{
    public static final EulaTheme INSTANCE = new EulaTheme();

    @Override
    public final int getDialogTheme() {
        return R.style.AppTheme_Dialog_Alert;
    }
}
