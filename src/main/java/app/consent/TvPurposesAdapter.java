/*
 * Feeds a RecyclerView on a TV consent screen with a flat list of rows built from a ConsentModel:
 * spacers, a title, an optional description, a bulk switch, one switch row per purpose and, if
 * present, rows for additional data processing. buildItems fills items, getItemViewType maps each
 * item class to a negative view type, and onCreateViewHolder turns that type back into a holder.
 * onBindViewHolder fills each holder and wires switch and key listeners that report to
 * purposeCallback or dataProcessingCallback. The model's focusPosition is shared state: the focus
 * listener writes it, buildItems seeds it, and binding requests focus on the row at that position
 * when autoFocusEnabled is set.
 */
package app.consent;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bridemex.radars_uk_free.R;

import app.consent.items.BulkItem;
import app.consent.items.ListItem2;

import io.didomi.sdk.Purpose;
import io.didomi.sdk.switchlibrary.RMSwitch;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

public final class TvPurposesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Source of texts, purpose lists, consent sets and focusPosition; it is also assigned to
     * PurposesViewModel variables below, so its PurposesViewModel members are read directly.
     */
    public final ConsentModel model;
    /**
     * Stored when the adapter is attached and stays null until then.
     */
    public RecyclerView recyclerView;

    /**
     * Row model indexed by adapter position; buildItems clears and refills this same list, and
     * every position-based method reads it.
     */
    public List<ListItem2> items;
    /**
     * May still be null when rows are bound; the current value is captured into each listener at
     * bind time, so a new callback reaches a row only after it is rebound.
     */
    public Callback<Purpose> purposeCallback;
    public Callback<DataProcessing> dataProcessingCallback;

    /**
     * One instance is shared by every focusable holder made in onCreateViewHolder (purpose, bulk
     * and arrow rows).
     */
    public final FocusListener focusListener;
    /**
     * Starts false, so binding requests no focus until a caller enables it.
     */
    public boolean autoFocusEnabled;

    /**
     * Items are built right away from the sorted purposes, so the adapter has content before it is
     * attached; stable ids are turned on here, before any observer is registered, which
     * RecyclerView requires.
     */
    public TvPurposesAdapter(ConsentModel consentModel) {
        Intrinsics.checkNotNullParameter(consentModel, "model");
        this.model = consentModel;
        this.items = new ArrayList();
        this.focusListener = new FocusListener() {
            @Override
            public void onFocus(View view, int i) {
                Intrinsics.checkNotNullParameter(view, "view");
                // focusPosition is written at once, while the FocusRunnable is posted to the main
                // thread 100 ms later, so a rebind in between already targets the newly focused
                // row.
                new Handler(Looper.getMainLooper()).postDelayed(new FocusRunnable(TvPurposesAdapter.this, i), 100);
                TvPurposesAdapter.this.model.focusPosition = i;
            }
        };
        buildItems(this.model.getSortedPurposes());
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        // Stable ids come from the hash of each item's id, so two items with equal ids would share
        // a stable id.
        return (long) items.get(i).getId().hashCode();
    }

    // Each item type maps to its own negative view type id
    @Override
    public int getItemViewType(int i) {
        ListItem2 listItem = items.get(i);
        if (listItem instanceof ListItem2.PurposeItem) {
            return -1;
        } else if (listItem instanceof ListItem2.BulkItem) {
            return -2;
        } else {
            if (listItem instanceof ListItem2.TextItem) {
                return -5;
            }
            if (listItem instanceof ListItem2.TextItemSmall) {
                return -15;
            }
            if (listItem instanceof ListItem2.TitleItem) {
                return -3;
            }
            if (listItem instanceof ListItem2.SectionItem) {
                return -4;
            }
            if (listItem instanceof ListItem2.DividerItemMedium) {
                return -14;
            }
            if (listItem instanceof ListItem2.AdditionalArrowItem) {
                return -16;
            }
            if (listItem instanceof ListItem2.BottomSpaceFillerItem) {
                return -12;
            }
            // Any other item yields 0, which onCreateViewHolder rejects with a ClassCastException.
            return listItem instanceof ListItem2.TopSpaceFillerItem ? -13 : 0;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        if (holder instanceof SwitchPurposeHolder) {
            ListItem2.PurposeItem purposeItem = (ListItem2.PurposeItem) items.get(i);
            PurposesViewModel purposesViewModel = model;
            Purpose purpose = purposeItem.purpose;
            Objects.requireNonNull(purposesViewModel);
            Intrinsics.checkNotNullParameter(purpose, "purpose");
            boolean purposeChecked;
            // With isLegIntEnabled() true the switch starts on when the purpose is in the enabled
            // set or its consent cannot be changed; for example, a purpose outside the enabled set
            // whose consent can change starts off. Otherwise it is on only when the purpose is in
            // the enabled set.
            if (purposesViewModel.configurationRepository.isLegIntEnabled()) {
                if (!purposesViewModel.getEnabledPurposes2().contains(purpose) && purposesViewModel.canChangeConsent(purpose)) {
                    if (!purposesViewModel.getDisabledPurposes2().contains(purpose)) {
                        purposesViewModel.canChangeConsent(purpose);
                    }
                    purposeChecked = false;
                } else {
                    purposeChecked = true;
                }
            } else if (!purposesViewModel.getEnabledPurposes2().contains(purpose)) {
                purposesViewModel.getDisabledPurposes2().contains(purpose);
                purposeChecked = false;
            } else {
                purposeChecked = true;
            }
            SwitchPurposeHolder switchPurposeHolder = (SwitchPurposeHolder) holder;
            Callback<Purpose> callback = purposeCallback;
            ConsentModel consentModel = model;
            Intrinsics.checkNotNullParameter(purpose, "purpose");
            Intrinsics.checkNotNullParameter(consentModel, "model");
            switchPurposeHolder.titleView().setText(consentModel.getPurposeName(purpose));
            // The checked state is set after g() and before e(...) run, so it is in place before this
            // purpose's PurposeSwitchListener is handed to the switch.
            switchPurposeHolder.switchView().g();
            switchPurposeHolder.switchView().setChecked(purposeChecked);
            switchPurposeHolder.switchView().e(new PurposeSwitchListener(callback, consentModel, purpose));
            // Essential purposes show the essential label instead of an on or off text, use the
            // same neutral colors for both switch states and are forced to checked.
            if (purpose.isEssential()) {
                switchPurposeHolder.descriptionView().setText(consentModel.getEssentialLabel());
                RMSwitch rMSwitch = switchPurposeHolder.switchView();
                Intrinsics.checkNotNullParameter(rMSwitch, "switch");
                rMSwitch.setSwitchToggleCheckedColor(ContextCompat.getColor(rMSwitch.getContext(), R.color.didomi_tv_neutrals_25));
                rMSwitch.setSwitchToggleNotCheckedColor(ContextCompat.getColor(rMSwitch.getContext(), R.color.didomi_tv_neutrals_25));
                rMSwitch.setSwitchBkgNotCheckedColor(ContextCompat.getColor(rMSwitch.getContext(), R.color.didomi_tv_neutrals_50));
                rMSwitch.setSwitchBkgCheckedColor(ContextCompat.getColor(rMSwitch.getContext(), R.color.didomi_tv_neutrals_50));
                switchPurposeHolder.switchView().setChecked(true);
            } else {
                TextView descriptionView = switchPurposeHolder.descriptionView();
                // The on or off text is chosen from the state read back from the switch after
                // setChecked above.
                boolean checked = switchPurposeHolder.switchView().isChecked();
                String statusText;
                if (checked) {
                    statusText = consentModel.getSwitchOnText();
                } else {
                    if (checked) {
                        throw new NoWhenBranchMatchedException();
                    }
                    statusText = consentModel.getSwitchOffText();
                }
                descriptionView.setText(statusText);
                RMSwitch rMSwitch2 = switchPurposeHolder.switchView();
                Intrinsics.checkNotNullParameter(rMSwitch2, "switch");
                rMSwitch2.setSwitchToggleCheckedColor(ContextCompat.getColor(rMSwitch2.getContext(), R.color.didomi_tv_neutrals));
                rMSwitch2.setSwitchToggleNotCheckedColor(ContextCompat.getColor(rMSwitch2.getContext(), R.color.didomi_tv_neutrals));
                rMSwitch2.setSwitchBkgNotCheckedColor(ContextCompat.getColor(rMSwitch2.getContext(), R.color.didomi_tv_background_c));
                rMSwitch2.setSwitchBkgCheckedColor(ContextCompat.getColor(rMSwitch2.getContext(), R.color.didomi_tv_primary_brand));
            }
            // The key listener goes on the row's focus view rather than the switch, so
            // remote-control keys act on the focused row.
            switchPurposeHolder.focusView.setOnKeyListener(new PurposeKeyListener(consentModel, callback, purpose));
            // Only the row whose position matches model.focusPosition grabs focus, and only while
            // autoFocusEnabled is true.
            if (i == model.focusPosition && autoFocusEnabled) {
                switchPurposeHolder.focusView.requestFocus();
            }
        } else if (holder instanceof BulkActionHolder2) {
            ListItem2.BulkItem bulkItem = (ListItem2.BulkItem) items.get(i);
            BulkActionHolder2 bulkActionHolder2 = (BulkActionHolder2) holder;
            BulkItem bulkItem2 = bulkItem.bulkItem;
            PurposesViewModel purposesViewModel1 = model;
            Callback<Purpose> callback2 = purposeCallback;
            Intrinsics.checkNotNullParameter(bulkItem2, "bulkItem");
            Intrinsics.checkNotNullParameter(purposesViewModel1, "model");
            bulkActionHolder2.titleView().setText(bulkItem2.title);
            bulkActionHolder2.switchView().g();
            // As for purpose rows, the checked state is applied before the BulkSwitchListener is
            // attached further down.
            bulkActionHolder2.switchView().setChecked(bulkItem2.checked);
            TextView descriptionView = bulkActionHolder2.descriptionView();
            boolean checked = bulkActionHolder2.switchView().isChecked();
            String statusText;
            if (checked) {
                // The status text comes from the "purposes_on" and "purposes_off" translation keys
                // instead of the model's switch texts used for purpose rows.
                statusText = LocalizedTextManager.getTranslation(purposesViewModel1.languagesHelper, "purposes_on", null, null, 6, null);
            } else {
                if (checked) {
                    throw new NoWhenBranchMatchedException();
                }
                statusText = LocalizedTextManager.getTranslation(purposesViewModel1.languagesHelper, "purposes_off", null, null, 6, null);
            }
            descriptionView.setText(statusText);
            bulkActionHolder2.switchView().e(new BulkSwitchListener(callback2, bulkItem2));
            bulkActionHolder2.focusView.setOnKeyListener(new BulkKeyListener(callback2));
            RMSwitch rMSwitch3 = bulkActionHolder2.switchView();
            Intrinsics.checkNotNullParameter(rMSwitch3, "switch");
            rMSwitch3.setSwitchToggleCheckedColor(ContextCompat.getColor(rMSwitch3.getContext(), R.color.didomi_tv_neutrals));
            rMSwitch3.setSwitchToggleNotCheckedColor(ContextCompat.getColor(rMSwitch3.getContext(), R.color.didomi_tv_neutrals));
            rMSwitch3.setSwitchBkgNotCheckedColor(ContextCompat.getColor(rMSwitch3.getContext(), R.color.didomi_tv_background_c));
            rMSwitch3.setSwitchBkgCheckedColor(ContextCompat.getColor(rMSwitch3.getContext(), R.color.didomi_tv_primary_brand));
            if (i == model.focusPosition && autoFocusEnabled) {
                bulkActionHolder2.focusView.requestFocus();
            }
        } else if (holder instanceof TitleHolder) {
            // TextItem rows (view type -5) are bound into TitleHolder, while TextItemSmall rows go
            // to SectionHolder and TitleItem rows to PurposeTitleViewHolder.
            ListItem2.TextItem textItem = (ListItem2.TextItem) items.get(i);
            TitleHolder titleHolder = (TitleHolder) holder;
            String str = textItem.text;
            Intrinsics.checkNotNullParameter(str, "text");
            ((TextView) titleHolder.textView.getValue()).setText(str);
        } else if (holder instanceof SectionHolder) {
            ListItem2.TextItemSmall textItemSm = (ListItem2.TextItemSmall) items.get(i);
            SectionHolder sectionHolder = (SectionHolder) holder;
            String str = textItemSm.text;
            Intrinsics.checkNotNullParameter(str, "text");
            ((TextView) sectionHolder.textView.getValue()).setText(str);
        } else if (holder instanceof PrimaryFocusHolder) {
            // Arrow rows take their key listener on the root view and report through
            // dataProcessingCallback instead of purposeCallback.
            ListItem2.AdditionalArrowItem additionalArrowItem = (ListItem2.AdditionalArrowItem) items.get(i);
            PrimaryFocusHolder primaryFocusHolder = (PrimaryFocusHolder) holder;
            String str2 = additionalArrowItem.title;
            ConsentModel purposesViewModel12 = model;
            DataProcessing dataProcessing = additionalArrowItem.dataProcessing;
            Callback<DataProcessing> callback3 = dataProcessingCallback;
            Intrinsics.checkNotNullParameter(str2, "title");
            Intrinsics.checkNotNullParameter(purposesViewModel12, "model");
            Intrinsics.checkNotNullParameter(dataProcessing, "dataProcessing");
            primaryFocusHolder.setTitle(str2);
            primaryFocusHolder.rootView.setOnKeyListener(new DataProcessingKeyListener(purposesViewModel12, callback3, dataProcessing));
            if (i == model.focusPosition && autoFocusEnabled) {
                primaryFocusHolder.rootView.requestFocus();
            }
        } else if (holder instanceof PurposeTitleViewHolder) {
            ListItem2.TitleItem titleItem = (ListItem2.TitleItem) items.get(i);
            PurposeTitleViewHolder purposeTitleViewHolder = (PurposeTitleViewHolder) holder;
            String str3 = titleItem.title;
            Intrinsics.checkNotNullParameter(str3, "text");
            purposeTitleViewHolder.titleView.setText(str3);
        } else if (holder instanceof SectionTitleHolder) {
            ((SectionTitleHolder) holder).setSectionTitle(((ListItem2.SectionItem) items.get(i)).sectionTitle);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Only the three focusable row kinds are inflated here with the shared focusListener; the
        // other kinds come from each holder's own create factory.
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        RecyclerView.ViewHolder holder;
        if (i == -1) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.holder_tv_switchable_element, viewGroup, false);
            holder = new SwitchPurposeHolder(view, focusListener);
        } else if (i == -2) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.holder_tv_bulk_action, viewGroup, false);
            holder = new BulkActionHolder2(view, focusListener);
        } else if (i == -5) {
            holder = TitleHolder.create(viewGroup);
        } else if (i == -15) {
            holder = SectionHolder.create(viewGroup);
        } else if (i == -3) {
            holder = PurposeTitleViewHolder.create(viewGroup);
        } else if (i == -4) {
            holder = SectionTitleHolder.create(viewGroup);
        } else if (i == -14) {
            holder = DividerHolder.create(viewGroup);
        } else if (i == -16) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.holder_tv_title_arrow, viewGroup, false);
            holder = new PrimaryFocusHolder(view, focusListener);
        } else if (i == -12) {
            holder = BottomSpaceFillerHolder.create(viewGroup);
        } else {
            if (i != -13) {
                // Covers every type missing from the table, including the 0 that getItemViewType
                // returns for an unknown item.
                throw new ClassCastException("Unknown viewType " + i);
            }
            holder = TopSpaceFillerHolder.create(viewGroup);
        }
        return holder;
    }

    /**
     * Finds the first PurposeItem whose id equals purpose.getId() and notifies its position with
     * the purpose as payload; because only the two-argument onBindViewHolder is overridden, the
     * whole row is rebound. If no row matches, NoSuchElementException is thrown.
     */
    public final void updatePurpose(Purpose purpose) {
        Iterable<ListItem2> items2 = items;
        ArrayList arrayList = new ArrayList();
        for (Object next : items2) {
            if (next instanceof ListItem2.PurposeItem) {
                arrayList.add(next);
            }
        }
        for (ListItem2.PurposeItem purposeItem : (ArrayList<ListItem2.PurposeItem>) arrayList) {
            if (Intrinsics.areEqual(purposeItem.id, purpose.getId())) {
                int indexOf = items.indexOf(purposeItem);
                if (indexOf >= 0) {
                    notifyItemChanged(indexOf, purpose);
                }
                return;
            }
        }
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }

    /**
     * Rows are added in a fixed order: top spacer, title, description if not blank, bulk section
     * title, bulk switch, purpose section title, one row per purpose, the optional additional
     * block, bottom spacer. Observers are not notified here, so a caller that rebuilds after
     * attach must notify the adapter.
     */
    public final void buildItems(List<Purpose> list) {
        TextCase textCase = TextCase.UPPER_CASE;
        items.clear();
        items.add(new ListItem2.TopSpaceFillerItem(null, 1));
        items.add(new ListItem2.TitleItem(model.getTitleText()));
        // On API 24 and up the flags overload of Html.fromHtml is used, and the older
        // single-argument one below that; either way tags are stripped before cleanText runs.
        String vendorsTranslation = Build.VERSION.SDK_INT >= 24 ? LanguageUtils.cleanText(Html.fromHtml(model.getDescription(), 0).toString()) : LanguageUtils.cleanText(Html.fromHtml(model.getDescription()).toString());
        // A blank description adds no row, which moves every later row up by one.
        if (!StringsKt.isBlank(vendorsTranslation)) {
            items.add(new ListItem2.TextItem(vendorsTranslation));
        }
        items.add(new ListItem2.SectionItem(LocalizedTextManager.getTranslation(model.languagesHelper, "bulk_action_section_title", textCase, null, 4, null)));
        PurposesViewModel purposesViewModel1 = model;
        String str = purposesViewModel1.configurationRepository.getConfiguration().getLanguages().getDefault().getCode();
        // The bulk title is translated for the configuration's default language code, while the
        // off text uses the normal translation lookup.
        BulkItem item = new BulkItem(model.isBulkChecked(), LocalizedTextManager.getTranslationForLanguage(purposesViewModel1.languagesHelper, str, "bulk_action_on_purposes", null, 4, null), LocalizedTextManager.getTranslation(model.languagesHelper, "purposes_off", null, null, 6, null));
        ListItem2.BulkItem bulkItem = new ListItem2.BulkItem(item);
        items.add(bulkItem);
        items.add(new ListItem2.SectionItem(LocalizedTextManager.getTranslation(model.languagesHelper, "section_title_on_purposes", textCase, null, 4, null)));
        List<ListItem2> list2 = items;
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        for (Purpose next : list) {
            arrayList.add(new ListItem2.PurposeItem(next));
        }
        list2.addAll(arrayList);
        // The divider, explanation text, section title and arrow rows are added only when the
        // model reports additional data processing.
        if (model.hasAdditionalDataProcessing()) {
            items.add(new ListItem2.DividerItemMedium(null, 1));
            items.add(new ListItem2.TextItemSmall(LocalizedTextManager.getTranslationWithDefaults(model.languagesHelper, "list_of_additional_data_processing_on_purposes", null, null, null, 14, null)));
            items.add(new ListItem2.SectionItem(LocalizedTextManager.getTranslationWithDefaults(model.languagesHelper, "additional_data_processing", textCase, null, null, 12, null)));
            PurposesViewModel purposesViewModel12 = model;
            // Titles are looked up for the required additional data processing set, but the loop
            // walks getAdditionalDataProcessing(), so only entries that also have a title in this
            // map get a row.
            Set<DataProcessing> requiredDataProcessing = purposesViewModel12.vendorRepository.getRequiredAdditionalDataProcessing();
            Intrinsics.checkNotNullExpressionValue(requiredDataProcessing, "vendorRepository.requiredAdditionalDataProcessing");
            Map<DataProcessing, String> map = purposesViewModel12.getDataProcessingTitles(requiredDataProcessing);
            Iterable<DataProcessing> additionalDataProcessing = model.getAdditionalDataProcessing();
            List<ListItem2> list3 = items;
            ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(additionalDataProcessing, 10));
            for (DataProcessing dataProcessing : additionalDataProcessing) {
                String str2 = map.get(dataProcessing);
                ListItem2.AdditionalArrowItem additionalArrowItem = str2 == null ? null : new ListItem2.AdditionalArrowItem(str2, dataProcessing);
                // A data processing without a title is skipped
                if (additionalArrowItem == null) {
                    continue;
                }
                arrayList2.add(additionalArrowItem);
            }
            list3.addAll(arrayList2);
        }
        items.add(new ListItem2.BottomSpaceFillerItem(null, 1));
        // A focusPosition of 0 is treated as unset, since position 0 always holds the top spacer;
        // it is then moved to the bulk row. For example, with a non-blank description the rows are
        // spacer 0, title 1, text 2, section 3, bulk 4, so focusPosition becomes 4.
        if (model.focusPosition == 0) {
            int indexOf = items.indexOf(bulkItem);
            if (indexOf < 0) {
                return;
            }
            model.focusPosition = indexOf;
        }
    }

    /**
     * Updates the first BulkItem in items and refreshes its row only when the checked value
     * actually changes; CollectionsKt.first throws NoSuchElementException if items holds no
     * BulkItem, which cannot happen after buildItems has run.
     */
    public final void setBulkChecked(boolean checked) {
        Iterable<ListItem2> items2 = items;
        ArrayList arrayList = new ArrayList();
        for (Object next : items2) {
            if (next instanceof ListItem2.BulkItem) {
                arrayList.add(next);
            }
        }
        ListItem2.BulkItem bulkItem = (ListItem2.BulkItem) CollectionsKt.first(arrayList);
        BulkItem bulkItem2 = bulkItem.bulkItem;
        if (bulkItem2.checked != checked) {
            // The flag is changed on the BulkItem object held by the row, so the next bind reads
            // the new value.
            bulkItem2.checked = checked;
            int indexOf = items.indexOf(bulkItem);
            if (indexOf >= 0) {
                notifyItemChanged(indexOf);
            }
        }
    }
}
