/*
 * Sends the feedback dialog's text as an email draft: on click it reads the EditText, then starts
 * an ACTION_SENDTO mailto intent with the support address, the feedback subject plus a fixed
 * suffix, and the text.
 */
package app.rating;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.bridemex.radars_uk_free.R;

public final class EmailFeedbackListener implements DialogInterface.OnClickListener {

    public final EditText feedbackText;
    public final Context context;

    public EmailFeedbackListener(EditText feedbackText, Context context) {
        this.feedbackText = feedbackText;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final Context context = this.context;
        final EditText feedbackText = this.feedbackText;
        // Read at click time, so this is whatever the user typed before pressing send.
        String text = feedbackText.getText().toString();

        String[] supportEmail = { context.getString(R.string.support_email)};
        String subject = context.getString(R.string.feedback_subject) + " [ref. suggestion]";

        Intent intent = new Intent(Intent.ACTION_SENDTO)
                .setData(Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_EMAIL, supportEmail)
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(intent);
    }
}
