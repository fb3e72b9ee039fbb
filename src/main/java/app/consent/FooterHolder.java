/*
 * Holds the footer's button, found lazily on first access, and the list callback that
 * FooterClickListener reads when the button is tapped.
 */
package app.consent;

import android.view.View;
import android.widget.Button;

import com.bridemex.radars_uk_free.R;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * The button at the end of the purposes list.
 */
public final class FooterHolder extends BaseHolder {
    public final PurposeListAdapter.Callback callback;
    public final Lazy<Button> button$delegate;

    public FooterHolder(View itemView, PurposeListAdapter.Callback callback) {
        super(itemView);
        this.callback = callback;
        button$delegate = LazyKt.lazy(() -> itemView.findViewById(R.id.purpose_footer_button));
    }
}
