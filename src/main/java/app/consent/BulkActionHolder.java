package app.consent;

import android.view.View;
import android.widget.TextView;

import com.bridemex.radars_uk_free.R;

import io.didomi.sdk.switchlibrary.RMTristateSwitch;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * The "all purposes" row: its label, and either a switch for every purpose of the list or the essential label.
 */
public final class BulkActionHolder extends BaseHolder {
    public final PurposeListAdapter.Callback callback;
    public final Lazy<TextView> label$delegate;
    public final Lazy<TextView> essentialLabel$delegate;
    public final Lazy<RMTristateSwitch> switch_$delegate;

    public BulkActionHolder(View itemView, PurposeListAdapter.Callback callback) {
        super(itemView);
        this.callback = callback;
        label$delegate = LazyKt.lazy(() -> itemView.findViewById(R.id.bulk_action_label));
        essentialLabel$delegate = LazyKt.lazy(() -> itemView.findViewById(R.id.bulk_action_essential));
        switch_$delegate = LazyKt.lazy(() -> itemView.findViewById(R.id.bulk_action_switch));
    }
}
