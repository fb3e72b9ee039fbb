/*
 * Builds its layout in code: a horizontal row with the spinner first and then the message text,
 * padded on every side.
 */
package app.alert2;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dialog with a spinner and a message, shown while something loads.
 */
public class WaitDialogBase extends AppDialog
{
    public final ProgressBar progressBar;
    public final TextView messageView;

    public WaitDialogBase(Context context)
    {
        super(context);
        // 24 dp turned into pixels by the screen density, e.g. 24 × 2.0 = 48 px on a 2.0-density
        // screen; used for the outer padding and the gap before the text.
        int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context);
        messageView = new TextView(context);
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(progressBar);
        layout.addView(messageView);
        setContentView(layout);
    }

    public void setMessage(CharSequence message)
    {
        messageView.setText(message);
    }
}
