// Stand-in for the Didomi consent SDK's io.didomi.sdk.view.HeaderView (the SDK is not served): the header of the
// preference sheets, the app's logo (a tap opens the privacy policy) and a close button. a(...) binds it.
package io.didomi.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class HeaderView extends LinearLayout {
    private final ImageView logo;
    private final Button closeButton;

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        logo = new ImageView(context);
        addView(logo, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        closeButton = new Button(context);
        closeButton.setText("\u00d7");
        closeButton.setContentDescription("Close");
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the logo (none for 0) and runs onClose when the close button is tapped.
     */
    public void a(int logoResourceId, String policyUrl, Function0<Unit> onClose) {
        if (logoResourceId != 0) {
            logo.setImageResource(logoResourceId);
        }
        if (policyUrl != null && !policyUrl.trim().isEmpty()) {
            logo.setOnClickListener(v -> getContext().startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(policyUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        }
        closeButton.setOnClickListener(v -> onClose.invoke());
    }
}
