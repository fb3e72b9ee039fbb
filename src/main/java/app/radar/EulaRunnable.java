/*
 * Runs the EULA gate for the splash screen, but only while Splash.eulaChecked is unset. It first
 * invalidates stored acceptance when the stored EULA version differs from the current one. It then
 * either shows a dialog built from the raw EULA and style resources or, if the EULA is already
 * accepted, runs splash.onEulaAccepted at once. The same callback is set as the dialog's accept
 * listener, so both paths go on through it.
 */
package app.radar;

import com.bridemex.radarbot.Splash;
import com.bridemex.radars_uk_free.R;

import app.core.eula.EulaDialog;
import app.core.eula.EulaPreferences;

import java.io.IOException;
import java.io.InputStream;
import app.core.util.AppHelpers;

public final class EulaRunnable implements Runnable
{
    public final Splash splash;

    public EulaRunnable(Splash splash) {
        this.splash = splash;
    }

    @Override
    public final void run() {
        Splash splash = this.splash;
        if (!Splash.eulaChecked)
        {
            EulaPreferences preferences = EulaPreferences.get(splash);
            int serverEulaVersion = 2;
            // A stored version other than 2, including the -1 default when none is stored, writes
            // 2 and removes the acceptance flag, so a changed EULA must be accepted again.
            if (preferences.preferences.getInt("it_eula_version", -1) != serverEulaVersion) {
                preferences.preferences.edit().putInt("it_eula_version", serverEulaVersion).remove("it_eula_accepted").apply();
            }
            Runnable runnable = splash.onEulaAccepted;
            // Preferences are fetched again so the check sees the acceptance flag as just edited
            // above.
            if (!EulaPreferences.get(splash).isAccepted())
            {
                EulaDialog eulaDialog;
                try
                {
                    InputStream open = splash.getResources().openRawResource(R.raw.eula);

                    String eulaText = AppHelpers.readText(open);
                    InputStream resourceAsStream = splash.getResources().openRawResource(R.raw.eula_style);

                    String styleText = AppHelpers.readText(resourceAsStream);
                    EulaDialog.Builder builder = new EulaDialog.Builder(splash);
                    builder.eulaText = eulaText;
                    // The style resource is wrapped in a style element for the dialog's markup; a
                    // null read leaves the dialog without style.
                    builder.styleText = (styleText != null ? "<style>"+styleText+"</style>" : null);
                    builder.acceptListener = runnable;
                    builder.theme = EulaTheme.INSTANCE;
                    builder.closeListener = new EulaCloseListener(splash);
                    eulaDialog = new EulaDialog(builder);
                }
                catch (IOException e) {
                    // If either resource cannot be read, no dialog is shown and the acceptance
                    // callback is not run either.
                    return;
                }

                // Failures while showing the dialog are ignored
                try
                {
                    // The show event is logged before the dialog is shown, so it is recorded even
                    // if showing then throws.
                    AppConfig.Events.logEvent(splash, "show_EULA");
                    eulaDialog.pending.show();
                }
                catch (Exception e) {}
            }
            else if (runnable != null)
            {
                runnable.run();
            }
        }
    }
}
