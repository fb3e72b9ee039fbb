/*
 * Click handler for the alert panel's delete button: it shows a warning dialog asking whether to
 * delete the alert, with OK wired to ConfirmDeleteListener for the same holder and Cancel given a
 * null listener, so nothing is sent until the user confirms.
 */
package app.alert2;

import android.view.View;

import com.bridemex.radars_uk_free.R;

import app.ui.dialog.CustomAlertDialog;

public final class DeleteAlertClickListener implements View.OnClickListener {
    public final AlertInfoViewHolder owner;

    public DeleteAlertClickListener(AlertInfoViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        AlertInfoViewHolder holder = this.owner;
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(holder.getContext());
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.delete_alert_q);
        builder.setButton(-1, R.string.ok, new ConfirmDeleteListener(holder));
        builder.setButton(-2, R.string.cancel, null);
        builder.show();
    }
}
