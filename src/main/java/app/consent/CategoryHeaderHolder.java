/*
 * A holder for the header row whose title and description views are looked up lazily, on the first
 * read of each delegate, and kept for the holder's life.
 */
package app.consent;

import android.view.View;
import android.widget.TextView;

import com.bridemex.radars_uk_free.R;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * A category sheet's header: the category's name and description.
 */
public final class CategoryHeaderHolder extends BaseHolder {
    public final Lazy<TextView> titleLabel$delegate;
    public final Lazy<TextView> descriptionLabel$delegate;

    /**
     * Only the lookups are set up here; no view is searched yet.
     */
    public CategoryHeaderHolder(View itemView) {
        super(itemView);
        titleLabel$delegate = LazyKt.lazy(() -> itemView.findViewById(R.id.category_header_title));
        descriptionLabel$delegate = LazyKt.lazy(() -> itemView.findViewById(R.id.category_header_description));
    }
}
