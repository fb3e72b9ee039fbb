/*
 * Builds and shows a three-row disclosure list for the vendor currently held by the view model,
 * covering the one legal type fixed at construction. buildItems fills the items list with a
 * header, a title row pairing the vendor name with an uppercased section title, and a text row of
 * joined names. The RecyclerView then reads that list through getItemCount, getItemViewType,
 * onCreateViewHolder and onBindViewHolder. Each item class maps to one negative view type and each
 * view type to one holder class, so binding can cast the item by the holder it receives.
 */
package app.vendor.disclosure;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.consent.EmptyViewHolder;
import app.consent.PurposeTextViewHolder;
import app.consent.PurposeTitleViewHolder2;
import app.consent.VendorDetailViewModel;
import app.consent.items.ListItem2;

import io.didomi.sdk.Vendor;
import io.didomi.sdk.vendors.VendorLegalType;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

public final class VendorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final VendorDetailViewModel model;
    public final VendorLegalType legalType;
    /**
     * Rows read by every adapter callback; buildItems clears and refills this same list in place,
     * so its contents change but the reference does not.
     */
    public List<ListItem2> items;

    public VendorListAdapter(VendorDetailViewModel model, VendorLegalType legalType) {
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(legalType, "legalType");
        this.model = model;
        this.legalType = legalType;
        this.items = new ArrayList<>();
        // Rows are built before stable ids are switched on, and setHasStableIds is only allowed
        // before any observer registers, which holds inside the constructor.
        buildItems();
        this.setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the hash of the item's own getId() rather than its position, so a
        // rebuilt list keeps each row's id while getId() returns the same value.
        return items.get(position).getId().hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        ListItem2 item = items.get(position);
        int type;
        // Each concrete item class maps to one negative code: title row -1, text row -2, header
        // -3. Any other subclass throws, so a new ListItem2 kind needs a branch here and in
        // onCreateViewHolder.
        if (item instanceof ListItem2.TitleDescriptionItem) {
            type = -1;
        } else if (item instanceof ListItem2.TextItem) {
            type = -2;
        } else if (item instanceof ListItem2.HeaderItem) {
            type = -3;
        } else {
            throw new NoWhenBranchMatchedException();
        }

        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        RecyclerView.ViewHolder holder;
        // These codes must match getItemViewType exactly; the header gets an EmptyViewHolder,
        // which onBindViewHolder leaves untouched.
        if (viewType == -1) {
            holder = PurposeTitleViewHolder2.create(parent);
        } else if (viewType == -2) {
            holder = PurposeTextViewHolder.create(parent);
        } else if (viewType == -3) {
            holder = EmptyViewHolder.create(parent);
        } else {
            // Any code that getItemViewType never returns ends here with a ClassCastException.
            throw new ClassCastException("Unknown viewType " + viewType);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // The holder class decides how the item at this position is cast: a PurposeTextViewHolder
        // only comes from type -2, which only a TextItem gets, so the cast holds while both
        // mappings stay in step.
        if (holder instanceof PurposeTextViewHolder) {
            ListItem2.TextItem textItem = (ListItem2.TextItem) items.get(position);
            PurposeTextViewHolder textHolder = (PurposeTextViewHolder) holder;
            String text = textItem.text;
            Intrinsics.checkNotNullParameter(text, "text");
            textHolder.textView.setText(text);
        } else if (holder instanceof PurposeTitleViewHolder2) {
            ListItem2.TitleDescriptionItem titleItem = (ListItem2.TitleDescriptionItem) items.get(position);
            PurposeTitleViewHolder2 titleHolder = (PurposeTitleViewHolder2) holder;
            String title = titleItem.title;
            String description = titleItem.description;
            Intrinsics.checkNotNullParameter(title, "title");
            Intrinsics.checkNotNullParameter(description, "description");
            titleHolder.titleView.setText(title);
            titleHolder.descriptionView.setText(description);
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only checks the argument for null; attaching does no other work.
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Header, then vendor name with the legal type title, then the text listing what applies to that legal type.
    public final void buildItems() {
        // Clearing first makes a repeated call replace the three rows instead of appending three
        // more.
        this.items.clear();
        this.items.add(new ListItem2.HeaderItem(null, 1));
        Vendor selectedVendor = this.model.selectedVendor.getValue();
        String name = "";
        // With no selected vendor, or a vendor whose name is null, the title row shows an empty
        // name.
        if (selectedVendor != null) {
            name = selectedVendor.getName();
            if (name == null) {
                name = "";
            }
        }

        List itemsList = this.items;
        VendorDetailViewModel itemsModel = this.model;
        VendorLegalType typeOfLegal = this.legalType;
        Objects.requireNonNull(itemsModel);
        Intrinsics.checkNotNullParameter(typeOfLegal, "legalType");
        String subtitle;
        // The ordinal lookup picks one of four title getters, and a legal type outside that table
        // throws. The chosen title is uppercased with the helper's locale, so a title "Data used"
        // becomes "DATA USED" under that locale's casing rules.
        switch (VendorDetailViewModel.a.$SwitchMap$io$didomi$sdk$vendors$VendorLegalType[typeOfLegal.ordinal()]) {
            case 1:
                String purposesTitle = itemsModel.getPurposesTitle();
                Locale purposesLocale = itemsModel.languagesHelper.locale;
                subtitle = purposesTitle.toUpperCase(purposesLocale);
                Intrinsics.checkNotNullExpressionValue(subtitle, "(this as java.lang.String).toUpperCase(locale)");
                break;
            case 2:
                String otherPurposesTitle = itemsModel.getOtherPurposesTitle();
                Locale otherPurposesLocale = itemsModel.languagesHelper.locale;
                subtitle = otherPurposesTitle.toUpperCase(otherPurposesLocale);
                Intrinsics.checkNotNullExpressionValue(subtitle, "(this as java.lang.String).toUpperCase(locale)");
                break;
            case 3:
                String dataProcessingTitle = itemsModel.getDataProcessingTitle();
                Locale dataProcessingLocale = itemsModel.languagesHelper.locale;
                subtitle = dataProcessingTitle.toUpperCase(dataProcessingLocale);
                Intrinsics.checkNotNullExpressionValue(subtitle, "(this as java.lang.String).toUpperCase(locale)");
                break;
            case 4:
                String vendorPurposesTitle = itemsModel.getVendorPurposesTitle();
                Locale vendorPurposesLocale = itemsModel.languagesHelper.locale;
                subtitle = vendorPurposesTitle.toUpperCase(vendorPurposesLocale);
                Intrinsics.checkNotNullExpressionValue(subtitle, "(this as java.lang.String).toUpperCase(locale)");
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        // Title row: the vendor name as title and the uppercased section title as description.
        itemsList.add(new ListItem2.TitleDescriptionItem(name, subtitle, null, 4));
        List itemsList2 = this.items;
        VendorDetailViewModel itemsModel2 = this.model;
        VendorLegalType typeOfLegal2 = this.legalType;

        // Stays empty when there is no selected vendor or the chosen collection is empty, so the
        // text row is still added, just with blank text.
        String purposesText2 = "";

        Vendor selectedVendor2;
        Set purposesSet;
        Vendor selectedVendor3;
        List purposeSetValues;
        Objects.requireNonNull(itemsModel2);
        Intrinsics.checkNotNullParameter(typeOfLegal2, "legalType");
        // Same ordinal lookup as the title, so the text always matches the section: purposes,
        // other purposes, data processing or vendor purposes of the selected vendor.
        switch (VendorDetailViewModel.a.$SwitchMap$io$didomi$sdk$vendors$VendorLegalType[typeOfLegal2.ordinal()]) {
            case 1:
                selectedVendor3 = itemsModel2.selectedVendor.getValue();
                if (selectedVendor3 != null) {
                    purposeSetValues = itemsModel2.getPurposes(selectedVendor3);
                    if (!purposeSetValues.isEmpty()) {
                        purposesText2 = itemsModel2.joinNames(purposeSetValues);
                    }
                }
                break;
            case 2:
                selectedVendor3 = itemsModel2.selectedVendor.getValue();
                if (selectedVendor3 != null) {
                    purposeSetValues = itemsModel2.getOtherPurposes(selectedVendor3);
                    if (!purposeSetValues.isEmpty()) {
                        purposesText2 = itemsModel2.joinNames(purposeSetValues);
                    }
                }
                break;
            case 3:
                selectedVendor2 = itemsModel2.selectedVendor.getValue();
                if (selectedVendor2 != null) {
                    // The repository returns a set, which is copied into an ArrayList before
                    // joining, so names appear in the set's iteration order.
                    purposesSet = itemsModel2.vendorRepository.getDataProcessing(selectedVendor2);
                    if (!purposesSet.isEmpty()) {
                        purposesText2 = itemsModel2.joinNames(new ArrayList(purposesSet));
                    }
                }
                break;
            case 4:
                selectedVendor2 = itemsModel2.selectedVendor.getValue();
                if (selectedVendor2 != null) {
                    purposesSet = itemsModel2.vendorRepository.getVendorPurposes(selectedVendor2);
                    if (!purposesSet.isEmpty()) {
                        purposesText2 = itemsModel2.joinNames(new ArrayList(purposesSet));
                    }
                }
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        // Text row goes in last, giving the fixed order header, title, text.
        itemsList2.add(new ListItem2.TextItem(purposesText2, null, 2));
    }
}
