package app.consent;

import io.didomi.sdk.switchlibrary.RMTristateSwitch;

/**
 * The bulk switch was moved: every purpose of the list takes its state.
 */
public final class SwitchChangeListener implements RMTristateSwitch.RMTristateSwitchObserver {
    private final BulkActionHolder holder;

    public SwitchChangeListener(BulkActionHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onCheckStateChange(RMTristateSwitch switchView, int state) {
        holder.callback.onCategoryConsentChanged(state);
    }
}
