/*
 * Renders a flat, mutable list of consent rows in a RecyclerView: a text header, category headers,
 * a bulk-action switch row, purpose and category rows, additional data-processing rows and a
 * footer button. Each item's type picks a view type, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder casts the item at that position by holder class, so an item's type
 * and its class must agree. Holders that take user input receive the Callback. The update methods
 * change items in place and call notifyItemChanged with the item as payload, which the payload
 * overload uses to refresh only a purpose row's state.
 */
package app.consent;

import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.consent.ListItem.ItemType;

import com.bridemex.radars_uk_free.R;

import io.didomi.sdk.switchlibrary.RMTristateSwitch;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.util.Iterator;
import java.util.List;

public final class PurposeListAdapter extends RecyclerView.Adapter {
    /**
     * Given to the bulk-action, purpose and footer holders when they are created; the adapter
     * itself never calls it.
     */
    public final Callback callback;

    public final Lazy customPurposeCount$delegate;
    /**
     * Kept by reference and changed in place by replaceAdditionalItems and the state update
     * methods, so the caller's list must be mutable and is shared with this adapter.
     */
    public final List<ListItem> items;
    /**
     * Lazy, so it is computed on first access and then kept; later changes to items do not move
     * it.
     */
    public final Lazy purposeStartIndex$delegate;

    public interface Callback {
        void onCategoryConsentChanged(int state);

        void onSelectionCleared();

        void onItemClicked(ItemType itemType, String id);

        void onPurposeConsentChanged(ItemType itemType, String id, int state);

        void onDataProcessingClicked(DataProcessing dataProcessing);
    }

    public PurposeListAdapter(List<ListItem> list, Callback callback) {
        Intrinsics.checkNotNullParameter(list, "list");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.items = list;
        this.callback = callback;
        this.purposeStartIndex$delegate = LazyKt.lazy(new PurposeStartIndex());
        // Stable ids come from ListItem.getId, so each item needs a unique id that stays the same
        // across list changes.
        setHasStableIds(true);
        this.customPurposeCount$delegate = LazyKt.lazy(new CustomPurposeCount());
    }

    private final class PurposeStartIndex extends Lambda<Integer> implements Function0<Integer> {

        public PurposeStartIndex() {
            super(0);
        }

        @Override
        public Integer invoke() {
            // Returns the index of the first row whose type is Purpose, or -1 when there is none;
            // for a list of header, bulk action, purpose it gives 2.
            Iterator<ListItem> it = PurposeListAdapter.this.items.iterator();
            int index = 0;
            while (true) {
                if (!it.hasNext()) {
                    index = -1;
                    break;
                } else if (it.next().getType() == ListItem.ItemType.Purpose) {
                    break;
                } else {
                    index++;
                }
            }
            return index;
        }
    }

    private final class CustomPurposeCount extends Lambda<Integer> implements Function0<Integer> {

        public CustomPurposeCount() {
            super(0);
        }

        @Override
        public Integer invoke() {
            // Counts every PurposeItem instance, whatever its itemType or custom flag.
            return CollectionsKt.filterIsInstance(PurposeListAdapter.this.items, PurposeItem.class).size();
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        return this.items.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // ViewTypeSwitchMap turns ordinal n into case n+1, and each case gives the view type that
        // onCreateViewHolder inflates: case 1 gives 4 (data processing), 2 gives 2 (bulk action),
        // 3 and 7 give 3 (purpose row), 4 gives 1 (category header), 5 gives 5 (footer) and 6
        // gives 0 (header text), so ordinals 2 and 6 share the purpose row layout.
        switch (ViewTypeSwitchMap.$EnumSwitchMapping$0[this.items.get(position).getType().ordinal()]) {
            case 1:
                return 4;
            case 2:
                return 2;
            case 3:
            case 7:
                return 3;
            case 4:
                return 1;
            case 5:
                return 5;
            case 6:
                return 0;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // This cast and the casts in each branch assume the holder was created for the item's
        // class at this position; any mismatch throws ClassCastException.
        BaseHolder baseHolder = (BaseHolder) viewHolder;
        Intrinsics.checkNotNullParameter(baseHolder, "holder");
        if (baseHolder instanceof PurposeHeaderHolder) {
            PurposeHeaderHolder purposeHeaderHolder = (PurposeHeaderHolder) baseHolder;
            // The formatted text is shown with LinkMovementMethod so that any links in it respond
            // to taps, drawn in the item's link color.
            TextItem textItem = (TextItem) this.items.get(position);
            TextView value = (TextView) purposeHeaderHolder.title$delegate.getValue();
            value.setText(ConsentScreensKt.formatText(textItem.text));
            value.setMovementMethod(LinkMovementMethod.getInstance());
            value.setLinkTextColor(textItem.linkColor);
            View view = purposeHeaderHolder.itemView;
            ViewCompat.setAccessibilityDelegate(view, new NoOpAccessibilityDelegate());
        } else if (baseHolder instanceof CategoryHeaderHolder) {
            CategoryHeaderHolder categoryHeaderHolder = (CategoryHeaderHolder) baseHolder;
            PurposeCategoryHeader purposeCategoryHeader = (PurposeCategoryHeader) this.items.get(position);
            ((TextView) categoryHeaderHolder.titleLabel$delegate.getValue()).setText(purposeCategoryHeader.titleLabel);
            TextView value = (TextView) categoryHeaderHolder.descriptionLabel$delegate.getValue();
            // Visibility is set in both branches because holders are recycled; 8 is GONE for a
            // blank description and 0 is VISIBLE.
            if (StringsKt.isBlank(purposeCategoryHeader.descriptionLabel)) {
                value.setVisibility(8);
            } else {
                value.setText(purposeCategoryHeader.descriptionLabel);
                value.setVisibility(0);
            }
            View view = categoryHeaderHolder.itemView;
            ViewCompat.setAccessibilityDelegate(view, new NoOpAccessibilityDelegate());
        } else if (baseHolder instanceof BulkActionHolder) {
            BulkActionHolder bulkActionHolder = (BulkActionHolder) baseHolder;
            BulkActionItem bulkActionItem = (BulkActionItem) this.items.get(position);
            ((TextView) bulkActionHolder.label$delegate.getValue()).setText(bulkActionItem.label);
            String text = bulkActionItem.text;
            // With no essential text, the label is hidden, the row itself is marked not important
            // for accessibility (2), and the switch is shown and gets the accessibility info
            // instead.
            if (text == null || StringsKt.isBlank(text)) {
                ((TextView) bulkActionHolder.essentialLabel$delegate.getValue()).setVisibility(8);
                bulkActionHolder.itemView.setImportantForAccessibility(2);
                String switchText = bulkActionItem.text;
                if (switchText == null || StringsKt.isBlank(switchText)) {
                    RMTristateSwitch rMTristateSwitch = (RMTristateSwitch) bulkActionHolder.switch_$delegate.getValue();
                    rMTristateSwitch.g();
                    // Animation is set to 0 before setState so a recycled switch jumps straight to
                    // the bound state without animating, then set to 150 for later changes.
                    rMTristateSwitch.setAnimationDuration(0);
                    rMTristateSwitch.setState(bulkActionItem.state);
                    rMTristateSwitch.setVisibility(0);
                    rMTristateSwitch.setAnimationDuration(150);
                    // The state also indexes options to get the spoken state text, so it must be a
                    // valid index into options.
                    ConsentHelpersKt.setAccessibilityInfo(rMTristateSwitch, bulkActionItem.label, bulkActionItem.options.get(bulkActionItem.state), 0, null, 12);
                    rMTristateSwitch.e(new SwitchChangeListener(bulkActionHolder));
                }
            } else {
                // With essential text, the switch is hidden and the whole row is made important
                // for accessibility (1 is YES).
                TextView value = (TextView) bulkActionHolder.essentialLabel$delegate.getValue();
                value.setText(bulkActionItem.text);
                value.setVisibility(0);
                ((RMTristateSwitch) bulkActionHolder.switch_$delegate.getValue()).setVisibility(8);
                bulkActionHolder.itemView.setImportantForAccessibility(1);
            }
        } else if (baseHolder instanceof PurposeItemHolder) {
            PurposeItemHolder purposeItemHolder = (PurposeItemHolder) baseHolder;
            PurposeItem purposeItem = (PurposeItem) this.items.get(position);
            // Gives the row's place among purpose rows for accessibility, counted from the first
            // Purpose row: position 5 with start index 2 gives 3. If no Purpose row exists, the
            // start is -1 and this becomes position + 1.
            int intValue = position - ((Number) this.purposeStartIndex$delegate.getValue()).intValue();
            ImageView value = (ImageView) purposeItemHolder.iconView$delegate.getValue();
            int iconRes = purposeItem.iconRes;
            int visibility;
            // An iconRes of -1 removes the icon (GONE), 0 keeps its space empty (INVISIBLE, 4),
            // and any other value is set as the image and shown.
            if (iconRes != -1) {
                if (iconRes != 0) {
                    ((ImageView) purposeItemHolder.iconView$delegate.getValue()).setImageResource(purposeItem.iconRes);
                    visibility = 0;
                } else {
                    visibility = 4;
                }
            } else {
                visibility = 8;
            }
            value.setVisibility(visibility);
            ((TextView) purposeItemHolder.titleView$delegate.getValue()).setText(purposeItem.name);
            ((ImageView) purposeItemHolder.detailArrow$delegate.getValue()).setColorFilter(purposeItem.color);
            // Custom rows show consentLabel as text in place of the switch and use it for the
            // accessibility label; standard rows show the switch and use the name.
            if (purposeItem.custom) {
                View view = purposeItemHolder.itemView;
                ConsentHelpersKt.setAccessibilityInfo(view, purposeItem.consentLabel, purposeItem.stateDescription, 0, intValue, 4);
                purposeItemHolder.getCustomPurposeName().setText(purposeItem.consentLabel);
                purposeItemHolder.getCustomPurposeName().setVisibility(0);
                RMTristateSwitch customSwitch = purposeItemHolder.getCustomPurposeSwitch();
                customSwitch.setVisibility(8);
                customSwitch.g();
            } else {
                View view2 = purposeItemHolder.itemView;
                ConsentHelpersKt.setAccessibilityInfo(view2, purposeItem.name, purposeItem.stateDescription, 0, intValue, 4);
                purposeItemHolder.getCustomPurposeName().setVisibility(8);
                purposeItemHolder.getCustomPurposeSwitch().setVisibility(0);
            }
            // A new click listener is set on each bind so that it refers to the item now at this
            // position, not one bound to the holder earlier.
            purposeItemHolder.itemView.setOnClickListener(new ItemClickListener(purposeItemHolder, purposeItem));
            // The payload overload calls only this method, so everything else set above is
            // refreshed only on a full bind.
            purposeItemHolder.updateState(purposeItem);
        } else if (baseHolder instanceof DataProcessingHolder) {
            DataProcessingHolder dataProcessingHolder = (DataProcessingHolder) baseHolder;
            DataProcessingItem dataProcessingItem = (DataProcessingItem) this.items.get(position);
            TextView value = (TextView) dataProcessingHolder.title$delegate.getValue();
            value.setText(dataProcessingItem.text);
            value.setMovementMethod(LinkMovementMethod.getInstance());
            // Links take the title's current text color rather than a separate link color.
            value.setLinkTextColor(value.getCurrentTextColor());
            View view = dataProcessingHolder.itemView;
            ConsentHelpersKt.setAccessibilityInfo(view, dataProcessingItem.text.toString(), null, 0, null, 14);
        } else if (baseHolder instanceof FooterHolder) {
            FooterHolder footerHolder = (FooterHolder) baseHolder;
            FooterItem footerItem = (FooterItem) this.items.get(position);
            Button value = (Button) footerHolder.button$delegate.getValue();
            value.setText(footerItem.text);
            value.setOnClickListener(new FooterClickListener(footerHolder));
            Button button = (Button) footerHolder.button$delegate.getValue();
            String text = footerItem.text;
            ConsentHelpersKt.setAccessibilityInfo(button, text, text, 0, null, 12);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List list) {
        BaseHolder baseHolder = (BaseHolder) viewHolder;
        Intrinsics.checkNotNullParameter(baseHolder, "holder");
        Intrinsics.checkNotNullParameter(list, "payloads");
        // Empty payloads mean a full bind. A payload on a purpose row refreshes only its state
        // from the first payload, which must be a PurposeItem; other holders ignore payloads and
        // rebind fully.
        if (list.isEmpty()) {
            onBindViewHolder(baseHolder, position);
        } else if (baseHolder instanceof PurposeItemHolder) {
            ((PurposeItemHolder) baseHolder).updateState((PurposeItem) CollectionsKt.first(list));
        } else {
            onBindViewHolder(baseHolder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
        if (viewType == 0) {
            View inflate = from.inflate(R.layout.holder_purpose_header, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layou…se_header, parent, false)");
            return new PurposeHeaderHolder(inflate);
        } else if (viewType == 1) {
            View inflate2 = from.inflate(R.layout.holder_purpose_category_header, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue(inflate2, "inflater.inflate(R.layou…ry_header, parent, false)");
            return new CategoryHeaderHolder(inflate2);
        } else if (viewType == 2) {
            View inflate3 = from.inflate(R.layout.holder_purpose_bulk_action, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue(inflate3, "inflater.inflate(R.layou…lk_action, parent, false)");
            return new BulkActionHolder(inflate3, this.callback);
        } else if (viewType == 3) {
            View inflate4 = from.inflate(R.layout.holder_purpose_item, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue(inflate4, "inflater.inflate(R.layou…pose_item, parent, false)");
            return new PurposeItemHolder(inflate4, this.callback);
        } else if (viewType == 4) {
            View inflate5 = from.inflate(R.layout.holder_purpose_additional_data_processing, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue(inflate5, "inflater.inflate(R.layou…rocessing, parent, false)");
            return new DataProcessingHolder(inflate5);
        } else if (viewType == 5) {
            View inflate6 = from.inflate(R.layout.holder_purpose_footer, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue(inflate6, "inflater.inflate(R.layou…se_footer, parent, false)");
            return new FooterHolder(inflate6, this.callback);
        } else {
            // sneakyThrow never returns; the throw keyword is there only to satisfy the compiler's
            // return check, and the Throwable escapes unchecked.
            throw sneakyThrow(new Throwable("Unknown viewType (" + viewType + ")"));
        }
    }

    /**
     * Removes every AdditionalItem, inserts the given list at index 1 just after the first row,
     * then notifies each AdditionalItem now in items at its new index, with itself as payload.
     * items must be non-empty after the removal, or addAll(1, ...) throws
     * IndexOutOfBoundsException.
     */
    public final void replaceAdditionalItems(List<? extends ListItem> list) {
        Intrinsics.checkNotNullParameter(list, "list");
        List<ListItem> items = this.items;
        items.removeAll(CollectionsKt.filterIsInstance(items, AdditionalItem.class));
        items.addAll(1, list);
        for (AdditionalItem additionalItem : CollectionsKt.filterIsInstance(items, AdditionalItem.class)) {
            // indexOf uses equals, so when two items are equal only the first one's index is
            // notified.
            notifyItemChanged(items.indexOf(additionalItem), additionalItem);
        }
    }

    /**
     * Only the first BulkActionItem is updated, and with none this does nothing. Its holder is not
     * a purpose row, so the payload leads to a full rebind.
     */
    public final void setBulkActionState(int state) {
        BulkActionItem bulkActionItem = (BulkActionItem) CollectionsKt.firstOrNull(CollectionsKt.filterIsInstance(this.items, BulkActionItem.class));
        if (bulkActionItem != null) {
            int indexOf = this.items.indexOf(bulkActionItem);
            bulkActionItem.state = state;
            notifyItemChanged(indexOf, bulkActionItem);
        }
    }

    public final void updatePurposeState(String purposeId, int consentState, int bulkState) {
        Intrinsics.checkNotNullParameter(purposeId, "purposeId");
        PurposeItem purposeItem = null;
        // Searches the PurposeItem rows of type Purpose for the first id match; category rows with
        // the same id are skipped.
        for (PurposeItem item : CollectionsKt.filterIsInstance(this.items, PurposeItem.class)) {
            if (item.itemType == ListItem.ItemType.Purpose && Intrinsics.areEqual(item.id, purposeId)) {
                purposeItem = item;
                break;
            }
        }
        if (purposeItem != null) {
            int indexOf = this.items.indexOf(purposeItem);
            purposeItem.consentState = consentState;
            notifyItemChanged(indexOf, purposeItem);
        }
        // The bulk state is applied even when no purpose matched.
        setBulkActionState(bulkState);
    }

    /**
     * Works like updatePurposeState but matches rows whose itemType is Category, so purposeId
     * holds the category id.
     */
    public final void updateCategoryState(String purposeId, int consentState, int bulkState) {
        Intrinsics.checkNotNullParameter(purposeId, "purposeId");
        PurposeItem purposeItem = null;
        for (PurposeItem item : CollectionsKt.filterIsInstance(this.items, PurposeItem.class)) {
            if (item.itemType == ListItem.ItemType.Category && Intrinsics.areEqual(item.id, purposeId)) {
                purposeItem = item;
                break;
            }
        }
        if (purposeItem != null) {
            int indexOf = this.items.indexOf(purposeItem);
            purposeItem.consentState = consentState;
            notifyItemChanged(indexOf, purposeItem);
        }
        setBulkActionState(bulkState);
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class ViewTypeSwitchMap {
        /**
         * The index is an ItemType ordinal and the value is the case used by getItemViewType; the
         * array covers ordinals 0 to 6.
         */
        public static final int[] $EnumSwitchMapping$0;

        static {
            ItemType.values();
            $EnumSwitchMapping$0 = new int[]{1, 2, 3, 4, 5, 6, 7};
        }
    }
}
