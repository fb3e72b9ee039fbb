/*
 * Handles the neutral rating button. It sets the don't-show reason to feedback given, then shows a
 * cancelable dialog with a text field. Its send button passes that field to EmailFeedbackListener.
 */
package app.rating;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.bridemex.radars_uk_free.R;

import app.ui.dialog.AlertParams;
import app.ui.dialog.CustomAlertDialog;

public final class FeedbackDialogListener implements DialogInterface.OnClickListener {

    public final AppRating rating;
    public final Context context;

    public FeedbackDialogListener(AppRating rating, Context context) {
        this.rating = rating;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final AppRating rating = this.rating;
        final Context context = this.context;
        // Written before the feedback dialog opens, so the prompt stays blocked even if that
        // dialog is cancelled.
        rating.prefs.edit().putInt(AppRating.DONT_SHOW_REASON, AppRating.REASON_WAS_GIVEN_FEEDBACK).apply();

        EditText et = (EditText) LayoutInflater.from(context).inflate(R.layout.edit_text, null);
        // Input is capped at 100 characters, and the field grows to at most 4 lines.
        et.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(100) });
        et.setMaxLines(4);
        et.setHint(R.string.feedback_hint);

        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
        builder.setImage(R.drawable.i_no_te_gusta_radarbot);
        builder.params.cancelable = true;
        builder.setTitle(R.string.feedback_title);
        builder.setMessage(R.string.feedback_message);
        AlertParams params = builder.params;
        // viewRes is cleared and the EditText is supplied directly as the dialog's custom view.
        params.viewRes = 0;
        params.view = et;
        builder.setButton(DialogInterface.BUTTON_POSITIVE, R.string.feedback_send, new EmailFeedbackListener(et, context));
        builder.show();
    }
}
