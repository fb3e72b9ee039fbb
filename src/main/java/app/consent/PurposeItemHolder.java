package app.consent;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridemex.radars_uk_free.R;

import io.didomi.sdk.switchlibrary.RMTristateSwitch;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * A purpose or category row: icon, name, consent switch (or the essential label) and an arrow to its details.
 */
public final class PurposeItemHolder extends BaseHolder {
    public final PurposeListAdapter.Callback callback;
    public final Lazy<ImageView> iconView$delegate;
    public final Lazy<TextView> titleView$delegate;
    public final Lazy<ImageView> detailArrow$delegate;
    private final Lazy<TextView> customPurposeName$delegate;
    private final Lazy<RMTristateSwitch> customPurposeSwitch$delegate;

    public PurposeItemHolder(View itemView, PurposeListAdapter.Callback callback) {
        super(itemView);
        this.callback = callback;
        iconView$delegate = LazyKt.lazy(() -> itemView.findViewById(R.id.purpose_item_icon));
        titleView$delegate = LazyKt.lazy(() -> itemView.findViewById(R.id.purpose_item_title));
        detailArrow$delegate = LazyKt.lazy(() -> itemView.findViewById(R.id.purpose_item_detail_arrow));
        customPurposeName$delegate = LazyKt.lazy(() -> itemView.findViewById(R.id.purpose_item_essential));
        customPurposeSwitch$delegate = LazyKt.lazy(() -> itemView.findViewById(R.id.purpose_item_switch));
    }

    public TextView getCustomPurposeName() {
        return customPurposeName$delegate.getValue();
    }

    public RMTristateSwitch getCustomPurposeSwitch() {
        return customPurposeSwitch$delegate.getValue();
    }

    /**
     * Shows the item's consent state on the switch without reporting it; moves of the switch then report the new
     * state for this item.
     */
    public void updateState(PurposeItem item) {
        RMTristateSwitch consentSwitch = getCustomPurposeSwitch();
        consentSwitch.g();
        consentSwitch.setState(item.consentState);
        item.stateDescription = item.stateLabels.size() > item.consentState ? item.stateLabels.get(item.consentState) : null;
        consentSwitch.e((switchView, state) -> callback.onPurposeConsentChanged(item.itemType, item.id, state));
    }
}
