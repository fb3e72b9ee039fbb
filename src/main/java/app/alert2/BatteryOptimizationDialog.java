/*
 * Builds a dialog with an illustration, a message about background battery use and a button that
 * opens the system battery optimization settings. The static build method delegates to the
 * singleton BUILDER. BUILDER configures a CustomAlertDialog.Builder and then creates the dialog by
 * reflection through the public constructor that takes that builder. If reflection fails, the
 * stack trace is printed and null is returned, so callers must handle a null dialog.
 */
package app.alert2;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bridemex.radars_uk_free.R;

import app.ads.InterstitialAd;
import app.radar.AppUtils;
import app.ui.dialog.CustomAlertDialog;

public final class BatteryOptimizationDialog extends CustomAlertDialog
{
    public static final BatteryOptimizationDialog build(Context context)
    {
        return BUILDER.build(context);
    }

    public BatteryOptimizationDialog(CustomAlertDialog.Builder builder)
    {
        super(builder);
    }

    public static final class Builder
    {
        /**
         * The private constructor leaves BUILDER as the only instance.
         */
        private Builder()
        {
        }

        public final BatteryOptimizationDialog build(Context context)
        {
            CustomAlertDialog.Builder b = new CustomAlertDialog.Builder(context);
            b.setImage(R.drawable.ilustracion_bateria);
            b.setMessage(R.string.dialog_battery_android_large_background);
            // -1 is DialogInterface.BUTTON_POSITIVE.
            b.setButton(-1, R.string.dialog_battery_button, (di, i) -> {
                InterstitialAd interstitialAd = AppUtils.interstitialAd;

                // The ignore-battery-optimization settings action exists from API 23, so on older
                // versions the button starts nothing.
                if (Build.VERSION.SDK_INT >= 23) {
                    try {
                        Intent intent = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS")
                                .setFlags(268435456);
                        // Any exception from startActivity, such as no activity handling the
                        // action, is swallowed so the click cannot crash the app.
                        context.startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });

            CustomAlertDialog dialog;
            try {
                dialog = (CustomAlertDialog) BatteryOptimizationDialog.class.getConstructor(CustomAlertDialog.Builder.class).newInstance(b);
            } catch (Exception e) {
                e.printStackTrace();
                dialog = null;
            }

            return (BatteryOptimizationDialog) dialog;
        }
    }

    public static final Builder BUILDER = new Builder();
}
