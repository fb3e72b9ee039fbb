/*
 * Dialog button handler in the update dialog that logs a "gopro" stat and starts the purchase of
 * the pro-upgrade SKU on MainActivity.instance, tagging the source as "update_dialog".
 */
package app.alert2;

import android.content.DialogInterface;

import com.bridemex.radarbot.MainActivity;
import com.bridemex.radars_uk_free.R;

import app.radar.AppUtils;

public final class GoProClickListener implements DialogInterface.OnClickListener {
    public final UpdateDialogFragment owner;

    public GoProClickListener(UpdateDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        UpdateDialogFragment fragment = this.owner;
        AppUtils.logStat("gopro", false);
        AppUtils.launchPurchase(MainActivity.instance, fragment.getString(R.string.sku_pro_upgrade), "update_dialog");
    }
}
