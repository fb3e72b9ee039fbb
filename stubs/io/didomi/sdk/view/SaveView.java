// Stand-in for the Didomi consent SDK's io.didomi.sdk.view.SaveView (the SDK is not served): the save bar of the
// preference sheets, a save button, the text telling why it is disabled, and the app's logo. a() disables the
// button, b() enables it.
package io.didomi.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SaveView extends LinearLayout {
    private final TextView description;
    private final Button saveButton;
    private final ImageView logoImage;

    public SaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        description = new TextView(context);
        description.setVisibility(GONE);
        addView(description);
        saveButton = new Button(context);
        addView(saveButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        logoImage = new ImageView(context);
        addView(logoImage);
    }

    public void setDescriptionText(String text) {
        description.setText(text);
    }

    public Button getSaveButton() {
        return saveButton;
    }

    public View getLogoImage() {
        return logoImage;
    }

    /**
     * Disabled: the button can't be tapped and the description says why.
     */
    public void a() {
        saveButton.setEnabled(false);
        description.setVisibility(VISIBLE);
    }

    /**
     * Enabled.
     */
    public void b() {
        saveButton.setEnabled(true);
        description.setVisibility(GONE);
    }
}
