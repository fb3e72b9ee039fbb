/*
 * Holds the additional data processing row's title view. findViewById runs on the first getValue,
 * and later reads reuse that view.
 */
package app.consent;

import android.view.View;
import android.widget.TextView;

import com.bridemex.radars_uk_free.R;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * The additional data processing row.
 */
public final class DataProcessingHolder extends BaseHolder {
    public final Lazy<TextView> title$delegate;

    public DataProcessingHolder(View itemView) {
        super(itemView);
        title$delegate = LazyKt.lazy(() -> itemView.findViewById(R.id.data_processing_row_title));
    }
}
