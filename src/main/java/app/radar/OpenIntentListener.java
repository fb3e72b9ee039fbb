package app.radar;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * A dialog button that opens a screen, here the maker's power manager settings.
 */
public final class OpenIntentListener implements DialogInterface.OnClickListener {
    public final Intent intent;

    public OpenIntentListener(Intent intent) {
        this.intent = intent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BaseActivity activity = BaseActivity.getActivity();
        if (activity != null)
            activity.startActivity(intent);
    }
}
