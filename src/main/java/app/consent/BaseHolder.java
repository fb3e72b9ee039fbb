package app.consent;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the purposes list's rows (PurposeListAdapter).
 */
public abstract class BaseHolder extends RecyclerView.ViewHolder {

    public BaseHolder(View itemView) {
        super(itemView);
    }
}
