/*
 * Holds the header row's title view. findViewById runs only on the first getValue, and later reads
 * reuse that view.
 */
package app.consent;

import android.view.View;
import android.widget.TextView;

import com.bridemex.radars_uk_free.R;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * The purposes list's header text.
 */
public final class PurposeHeaderHolder extends BaseHolder {
    public final Lazy<TextView> title$delegate;

    public PurposeHeaderHolder(View itemView) {
        super(itemView);
        title$delegate = LazyKt.lazy(() -> itemView.findViewById(R.id.purpose_header_title));
    }
}
