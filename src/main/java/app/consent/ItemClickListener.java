package app.consent;

import android.view.View;

/**
 * A purpose or category row was tapped: its details open.
 */
public final class ItemClickListener implements View.OnClickListener {
    private final PurposeItemHolder holder;
    private final PurposeItem item;

    public ItemClickListener(PurposeItemHolder holder, PurposeItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        holder.callback.onItemClicked(item.itemType, item.id);
    }
}
