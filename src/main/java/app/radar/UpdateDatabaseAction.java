package app.radar;

import android.os.Message;
import android.widget.Toast;

import androidx.core.util.Consumer;

import com.bridemex.radarbot.MainActivity;
import com.bridemex.radars_uk_free.R;

import app.deeplink.DeepLink;
import ui.ToastHelper;

/** Deep link "updatedatabase", and the update offered at start: downloads the country's newer database. */
public final class UpdateDatabaseAction implements Consumer<DeepLink>, AppUtils.DbCallback {
    public final MainActivity activity;

    public UpdateDatabaseAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(DeepLink deepLink) {
        // As the settings row: the free version without the free-updates gift goes through the update offer
        AppUtils.startTask(() -> AppUtils.checkDatabase(activity, this), 1);
    }

    @Override
    public final void onMessage(Message msg) {
        int text = msg.what == 0 ? R.string.bb_down_ok : msg.what == 1 ? R.string.bb_down_cancel : R.string.bb_down_err;
        ToastHelper.makeStyledToast(activity, activity.getString(text), Toast.LENGTH_SHORT).toast.show();
        if (msg.what == 0)
            AppUtils.notifyDatabaseUpdated(activity);
        activity.finishLaunchApp();
    }
}
