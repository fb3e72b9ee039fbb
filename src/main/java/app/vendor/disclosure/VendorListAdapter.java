package app.vendor.disclosure;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.consent.EmptyViewHolder;
import app.consent.PurposeTextViewHolder;
import app.consent.PurposeTitleViewHolder2;
import app.consent.VendorDisclosureViewModel;
import app.consent.items.ListItem;

import io.didomi.sdk.Vendor;
import io.didomi.sdk.vendors.VendorLegalType;

import j.j_2;
import j.k0.d.u;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

/**
 * Every instance shows exactly three rows: a header, the vendor name with the legal type title,
 * and the text for that legal type.
 */
public final class VendorListAdapter extends RecyclerView.e_2<RecyclerView.b0> {
    public final VendorDisclosureViewModel model;
    public final VendorLegalType legalType;
    public List<ListItem> items;

    public VendorListAdapter(VendorDisclosureViewModel model, VendorLegalType legalType) {
        u.e(model, "model");
        u.e(legalType, "legalType");
        super();
        this.model = model;
        this.legalType = legalType;
        this.items = new ArrayList<>();
        // Items are built only here, so a later change to the selected vendor shows up only after
        // buildItems runs again.
        buildItems();
        this.l(true);
    }

    @Override
    public long c(int position) {
        // The value comes from the item id's hashCode, so two items whose ids hash alike get the
        // same value.
        return items.get(position).getId().hashCode();
    }

    @Override
    public int d(int position) {
        ListItem item = items.get(position);
        int type;
        // These view type numbers must match the ones checked when holders are created below.
        if (item instanceof ListItem.TitleDescriptionItem) {
            type = -1;
        } else if (item instanceof ListItem.TextItem) {
            type = -2;
        } else if (item instanceof ListItem.HeaderItem) {
            type = -3;
        } else {
            throw new j_2();
        }

        return type;
    }

    @Override
    public RecyclerView.b0 j(ViewGroup parent, int viewType) {
        u.e(parent, "parent");
        RecyclerView.b0 holder;
        if (viewType == -1) {
            holder = PurposeTitleViewHolder2.create(parent);
        } else if (viewType == -2) {
            holder = PurposeTextViewHolder.create(parent);
        } else if (viewType == -3) {
            holder = EmptyViewHolder.create(parent);
        } else {
            throw new ClassCastException("Unknown viewType " + viewType);
        }

        return holder;
    }

    @Override
    public void h(RecyclerView.b0 holder, int position) {
        u.e(holder, "holder");
        // The holder's type decides how the item at this position is cast. A mismatch throws
        // ClassCastException. EmptyViewHolder gets nothing bound.
        if (holder instanceof PurposeTextViewHolder) {
            ListItem.TextItem textItem = (ListItem.TextItem) items.get(position);
            PurposeTextViewHolder textHolder = (PurposeTextViewHolder) holder;
            String text = textItem.text;
            u.e(text, "text");
            textHolder.textView.setText(text);
        } else if (holder instanceof PurposeTitleViewHolder2) {
            ListItem.TitleDescriptionItem titleItem = (ListItem.TitleDescriptionItem) items.get(position);
            PurposeTitleViewHolder2 titleHolder = (PurposeTitleViewHolder2) holder;
            String title = titleItem.title;
            String description = titleItem.description;
            u.e(title, "title");
            u.e(description, "description");
            titleHolder.titleView.setText(title);
            titleHolder.descriptionView.setText(description);
        }

    }

    @Override
    public void g(RecyclerView recyclerView) {
        u.e(recyclerView, "recyclerView");
    }

    @Override
    public int b() {
        return items.size();
    }

    // Header, then vendor name with the legal type title, then the text listing what applies to that legal type.
    public final void buildItems() {
        // Clearing first lets buildItems be called again without adding duplicate rows.
        this.items.clear();
        this.items.add(new ListItem.HeaderItem(null, 1));
        Vendor selectedVendor = this.model.vendorState.d();
        // An empty name is used when no vendor is selected or the vendor has no name.
        String name = "";
        if (selectedVendor != null) {
            name = selectedVendor.getName();
            if (name == null) {
                name = "";
            }
        }

        List itemsList = this.items;
        VendorDisclosureViewModel itemsModel = this.model;
        VendorLegalType typeOfLegal = this.legalType;
        Objects.requireNonNull(itemsModel);
        u.e(typeOfLegal, "legalType");
        String subtitle;
        // Each legal type picks its own title, upper-cased with the language helper's locale
        // rather than the device default. Any type not listed here throws.
        switch (VendorDisclosureViewModel.a.$SwitchMap$io$didomi$sdk$vendors$VendorLegalType[typeOfLegal.ordinal()]) {
            case 1:
                String purposesTitle = itemsModel.getPurposesTitle();
                Locale purposesLocale = itemsModel.languagesHelper.locale;
                subtitle = purposesTitle.toUpperCase(purposesLocale);
                u.d(subtitle, "(this as java.lang.String).toUpperCase(locale)");
                break;
            case 2:
                String otherPurposesTitle = itemsModel.getOtherPurposesTitle();
                Locale otherPurposesLocale = itemsModel.languagesHelper.locale;
                subtitle = otherPurposesTitle.toUpperCase(otherPurposesLocale);
                u.d(subtitle, "(this as java.lang.String).toUpperCase(locale)");
                break;
            case 3:
                String dataProcessingTitle = itemsModel.getDataProcessingTitle();
                Locale dataProcessingLocale = itemsModel.languagesHelper.locale;
                subtitle = dataProcessingTitle.toUpperCase(dataProcessingLocale);
                u.d(subtitle, "(this as java.lang.String).toUpperCase(locale)");
                break;
            case 4:
                String vendorPurposesTitle = itemsModel.getVendorPurposesTitle();
                Locale vendorPurposesLocale = itemsModel.languagesHelper.locale;
                subtitle = vendorPurposesTitle.toUpperCase(vendorPurposesLocale);
                u.d(subtitle, "(this as java.lang.String).toUpperCase(locale)");
                break;
            default:
                throw new j_2();
        }

        itemsList.add(new ListItem.TitleDescriptionItem(name, subtitle, null, 4));
        List itemsList2 = this.items;
        VendorDisclosureViewModel itemsModel2 = this.model;
        VendorLegalType typeOfLegal2 = this.legalType;

        // This stays empty when no vendor is selected or nothing applies. The text row is still
        // added, so the list always has three rows.
        String purposesText2 = "";

        Vendor selectedVendor2;
        Set purposesSet;
        Vendor selectedVendor3;
        List purposeSetValues;
        Objects.requireNonNull(itemsModel2);
        u.e(typeOfLegal2, "legalType");
        switch (VendorDisclosureViewModel.a.$SwitchMap$io$didomi$sdk$vendors$VendorLegalType[typeOfLegal2.ordinal()]) {
            case 1:
                selectedVendor3 = itemsModel2.vendorState.d();
                if (selectedVendor3 != null) {
                    purposeSetValues = itemsModel2.getPurposes(selectedVendor3);
                    if (!purposeSetValues.isEmpty()) {
                        purposesText2 = itemsModel2.joinNames(purposeSetValues);
                    }
                }
                break;
            case 2:
                selectedVendor3 = itemsModel2.vendorState.d();
                if (selectedVendor3 != null) {
                    purposeSetValues = itemsModel2.getOtherPurposes(selectedVendor3);
                    if (!purposeSetValues.isEmpty()) {
                        purposesText2 = itemsModel2.joinNames(purposeSetValues);
                    }
                }
                break;
            case 3:
                selectedVendor2 = itemsModel2.vendorState.d();
                if (selectedVendor2 != null) {
                    purposesSet = itemsModel2.vendorRepository.getDataProcessings(selectedVendor2);
                    if (!purposesSet.isEmpty()) {
                        // The set is copied into a list, so names appear in the set's iteration
                        // order.
                        purposesText2 = itemsModel2.joinNames(new ArrayList(purposesSet));
                    }
                }
                break;
            case 4:
                selectedVendor2 = itemsModel2.vendorState.d();
                if (selectedVendor2 != null) {
                    purposesSet = itemsModel2.vendorRepository.getVendorPurposes(selectedVendor2);
                    if (!purposesSet.isEmpty()) {
                        purposesText2 = itemsModel2.joinNames(new ArrayList(purposesSet));
                    }
                }
                break;
            default:
                throw new j_2();
        }

        itemsList2.add(new ListItem.TextItem(purposesText2, null, 2));
    }
}
