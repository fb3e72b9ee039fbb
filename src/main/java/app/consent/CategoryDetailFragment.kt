/*
 * Shows one purpose category in an expanded bottom sheet, where the user can change consent for
 * the whole category or for each child purpose. Choices arrive from PurposeListAdapter callbacks
 * and from the model's LiveData. They are written into the shared ConsentViewModel, and then the
 * adapter rows and the save bar are refreshed. onViewCreated stores the user's enabled and
 * disabled purposes and vendors in previousSelection. Cancelling, or closing from the header,
 * writes that snapshot back, while the save button publishes the category state and dismisses. The
 * model is fetched in onCreate and must exist before onCreateDialog, dismiss or any view callback
 * runs.
 */
package app.consent

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior

import com.bridemex.radars_uk_free.R

import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import io.didomi.sdk.Purpose
import io.didomi.sdk.purpose.common.model.PurposeCategory
import io.didomi.sdk.view.HeaderView
import io.didomi.sdk.view.SaveView

/**
 * The purpose category details fragment.
 */
class CategoryDetailFragment : BottomSheetDialogFragment() {

    /**
     * The parceled category
     */
    private val categoryLazy: PurposeCategory? by lazy {
        // The key must match the one used by newInstance. Without it this is null, and
        // onViewCreated and the adapter callbacks throw.
        arguments?.getParcelable("purpose_category")
    }

    /**
     * Assigned in onCreate, which runs before onCreateDialog, the view callbacks and any dismiss
     * that read it.
     */
    private lateinit var model: ConsentViewModel
    private val lifecycleHelper = ConsentSubscription()

    /**
     * Every close path that goes through dismiss (header close, save button) clears the model's
     * selection first.
     */
    override fun dismiss() {
        model.clearSelection()
        super.dismiss()
    }

    /**
     * Back press or an outside touch reverts the user's choices to the snapshot. This only happens
     * while isCancelable is true.
     */
    override fun onCancel(dialog: DialogInterface) {
        applyPendingChanges()
        super.onCancel(dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val component = ServiceLocator.getComponent()
        model = component.consentModelProvider.get()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // When bulk actions are hidden, back and outside touches do nothing, so the sheet closes
        // only through the header or the save button.
        isCancelable = !model.shouldHideBulkActions
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = View.inflate(context, R.layout.fragment_purposes_category, null)

    override fun onDestroyView() {
        // Observers are removed and view-bound references cleared, so later updates through
        // purposesAdapter?. and saveView?. become no-ops.
        model.selectedIconState.removeObservers(viewLifecycleOwner)
        model.selectedSwitchState.removeObservers(viewLifecycleOwner)
        purposesAdapter = null
        saveView = null
        super.onDestroyView()
    }

    override fun onPause() {
        lifecycleHelper.unsubscribe()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unsubscribe in onPause, so the subscription is active only while the
        // fragment is resumed.
        lifecycleHelper.subscribe(this, model.uiProvider)
    }

    override fun onStart() {
        super.onStart()

        // If the dialog or its bottom sheet view cannot be found, the sheet keeps its default
        // behavior.
        val behavior = dialog?.findViewById<View>(R.id.design_bottom_sheet)
            ?.let { BottomSheetBehavior.from(it) } ?: return

        // The sheet opens fully expanded and cannot be swiped away.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.isHideable = false
        behavior.peekHeight = 5000
    }

    private var saveView: SaveView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws when the fragment was created without a category argument.
        val category = categoryLazy ?: throw Throwable("Category is invalid")

        // updateSaveButtonState reads this value, so it must be set before the first save button
        // update below.
        model.selectedCategory.value = category

        val headerView = view.findViewById<HeaderView>(R.id.purposes_category_header)!!
        // The header's callback reverts pending changes before dismissing, the same as a cancel.
        headerView.a(
            model.logoResourceId,
            model.getPolicyUrl(),
            {
                applyPendingChanges()
                dismiss()
            }
        )

        // Row order is the category header, then the bulk action, then the child purposes. Child
        // ids with no purpose, or whose purpose gives no item, are dropped, and distinct removes
        // equal items.
        val items = mutableListOf<ListItem>().apply {
            val title = model.languagesHelper.getLocalizedText(category.name)
            val description = model.languagesHelper.getLocalizedText(category.description)
            add(PurposeCategoryHeader(title, description))
            add(model.buildBulkAction(model.hasNonEssentialChildren(category), model.getCategoryState(category)))

            category.children
                .mapNotNull { model.findPurposeForCategory(it) }
                .mapNotNull { purpose -> model.toPurposeItem(purpose) }
                .distinct()
                .also { addAll(it) }
        }

        val recyclerView = view.findViewById<RecyclerView>(R.id.purposes_view)!!
        with(recyclerView) {
            // The adapter is also kept in purposesAdapter so that callbacks and observers can
            // update its rows.
            adapter = PurposeListAdapter(items, adapterListener).also { purposesAdapter = it }
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            // Accessibility
            ViewCompat.setAccessibilityDelegate(
                this,
                CategoryAccessibilityDelegate(this, items.filterIsInstance<PurposeItem>().size)
            )
            // Semantics
            ViewCompat.setAccessibilityDelegate(
                headerView,
                SemanticsListAccessibilityDelegate(this)
            )
        }

        // If the bottom bar is not found, saveView stays null and save state updates are skipped.
        saveView = (view.findViewById(R.id.category_bottom_bar) as SaveView?)?.also { saveBar ->
            saveBar.setDescriptionText(model.getDisabledSaveDescription())

            val button = saveBar.saveButton
            with(button) {
                background = model.toggleDrawable
                text = model.getSaveButtonLabel()
                setOnClickListener {
                    // The current category state is published to selectedPositionState. The
                    // dismiss is posted, so it runs after this click handler returns. Unlike
                    // cancel, this path does not restore the snapshot.
                    model.getCategoryState(category).also { newState ->
                        model.selectedPositionState.value = newState
                        post { dismiss() }
                    }
                }
                setTextColor(model.textColor)
            }
            // INVISIBLE hides the logo but keeps its layout space.
            saveBar.logoImage.visibility = if (model.shouldShowBanner()) View.INVISIBLE else View.VISIBLE
        }

        // The shadow is shown only when the category has no non-essential children.
        view.findViewById<View>(R.id.shadow)!!.visibility =
            if (model.hasNonEssentialChildren(category))
                View.GONE
            else
                View.VISIBLE

        // The row is updated only when a purpose is selected and the emitted value is non-null.
        model.selectedIconState.observe(viewLifecycleOwner) {
            val purpose = model.selectedPurpose.value
            if (purpose != null) {
                if (it != null) {
                    updatePurposeConsent(purpose, it)
                }
            }
        }

        model.selectedSwitchState.observe(viewLifecycleOwner) {
            val selectedPurpose = model.selectedPurpose.value
            if (selectedPurpose != null) {
                // Switch changes apply only to purposes whose legitimate interest is configurable.
                if (model.isLegIntConfigurable(selectedPurpose)) {
                    if (it != null) {
                        updateLegitimateInterest(selectedPurpose, it)
                    }
                }
            }
        }

        // InitialState
        val initialEnabledPurposeIds = model.userChoicesInfoProvider.enabledPurposes.toSet()
        // toSet builds new sets, so edits made later to the provider's sets do not change this
        // snapshot.
        val initialDisabledPurposeIds = model.userChoicesInfoProvider.disabledPurposes.toSet()
        val initialEnabledVendorIds = model.userChoicesInfoProvider.enabledVendors.toSet()
        val initialDisabledVendorIds = model.userChoicesInfoProvider.disabledVendors.toSet()
        model.previousSelection = PurposeSelection(
            initialEnabledPurposeIds,
            initialDisabledPurposeIds,
            initialEnabledVendorIds,
            initialDisabledVendorIds
        )

        // Sets the save bar's initial state from the choices already recorded.
        updateSaveButtonState()
    }

    companion object {

        /**
         * Show the purposes category details fragment.
         * @param fragmentManager the fragment manager.
         * @param category the purpose category to be shown.
         */
        fun newInstance(
            fragmentManager: FragmentManager,
            category: PurposeCategory
        ): CategoryDetailFragment {
            val purposesDetailFragment = CategoryDetailFragment()
            purposesDetailFragment.arguments = Bundle().apply {
                putParcelable("purpose_category", category)
            }

            // The fragment is shown under this tag before it is returned.
            purposesDetailFragment.show(fragmentManager, "io.didomi.dialog.CATEGORY_DETAIL")

            return purposesDetailFragment
        }
    }

    private var purposesAdapter: PurposeListAdapter? = null

    private val adapterListener = object : PurposeListAdapter.Callback {
        // Category-level change: the choice is applied, then the bulk action and child rows are
        // rebuilt the same way as in onViewCreated and passed to replaceAdditionalItems. The list
        // passed omits the PurposeCategoryHeader row.
        override fun onCategoryConsentChanged(newValue: Int) {
            val category = categoryLazy ?: throw Throwable("Category is invalid")
            model.applyCategoryChoice(category, newValue)

            purposesAdapter?.apply {
                val newItems = mutableListOf<ListItem>()
                val hasNonEssentialChildren = model.hasNonEssentialChildren(category)
                val state = model.getCategoryState(category)
                val bulkAction = model.buildBulkAction(hasNonEssentialChildren, state)
                newItems += bulkAction
                val children = category.children
                    .mapNotNull { model.findPurposeForCategory(it) }
                    .mapNotNull { purpose -> model.toPurposeItem(purpose) }
                    .distinct()
                newItems += children
                replaceAdditionalItems(newItems.toList())
            }
            updateSaveButtonState()
        }

        // A Category click opens another category sheet on the same fragment manager, and a
        // Purpose click selects that purpose and opens its detail sheet. Unknown ids return
        // silently, and any other item type throws.
        override fun onItemClicked(type: ListItem.ItemType, id: String) {
            when (type) {
                ListItem.ItemType.Category -> {
                    val category = model.findCategoryById(id) ?: return
                    CategoryDetailFragment.newInstance(parentFragmentManager, category)
                }
                ListItem.ItemType.Purpose -> {
                    val purpose = model.findPurposeById(id) ?: return
                    model.setSelectedPurpose(purpose)
                    model.updateSelectedPurpose(purpose)
                    PurposeDetailFragment.show(parentFragmentManager)
                }
                else -> throw Throwable("Invalid type (" + type + ")")
            }
        }

        override fun onDataProcessingClicked(dataProcessing: DataProcessing) {
            // Uses the activity's fragment manager, not parentFragmentManager as the item clicks
            // do.
            DataProcessingDetailFragment.show(requireActivity().supportFragmentManager, dataProcessing)
        }

        override fun onPurposeConsentChanged(
            itemType: ListItem.ItemType,
            id: String,
            newValue: Int
        ) {
            // Throws before the purpose lookup if the category is missing. A found purpose is
            // always selected, but consent is applied and the row updated only for Purpose items.
            // The save bar is refreshed even when no purpose is found.
            val category = categoryLazy ?: throw Throwable("Category is invalid")
            val purpose = model.findPurposeById(id)
            if (purpose != null) {
                model.setSelectedPurpose(purpose)
                if (itemType == ListItem.ItemType.Purpose) {
                    model.applyPurposeConsentChoice(purpose, newValue)
                    purposesAdapter?.apply {
                        val state = model.getCategoryState(category)
                        updatePurposeState(id, newValue, state)
                    }
                }
            }
            updateSaveButtonState()
        }

        override fun onSelectionCleared() {
        }
    }

    private fun updatePurposeConsent(purpose: Purpose, newValue: Int) {
        // The cast throws if the category argument is missing. The category state is read after
        // the model change, so the bulk action row reflects it.
        val category = categoryLazy as PurposeCategory
        val updatedState = model.getCategoryState(category)
        purposesAdapter?.updatePurposeState(purpose.id, newValue, updatedState)
        updateSaveButtonState()
    }

    private fun updateLegitimateInterest(
        purpose: Purpose,
        newValue: Int
    ) {
        val category = categoryLazy as PurposeCategory
        val updatedState = model.getCategoryState(category)
        purposesAdapter?.updatePurposeState(purpose.id, newValue, updatedState)
        updateSaveButtonState()
    }

    /**
     * Copies each snapshot set with toMutableSet, so later edits to the provider leave the
     * snapshot unchanged. With no snapshot, only the selection is cleared.
     */
    private fun applyPendingChanges() {
        with(model) {
            previousSelection?.also {
                userChoicesInfoProvider.enabledPurposes = it.enabledPurposes.toMutableSet()
                userChoicesInfoProvider.disabledPurposes = it.disabledPurposes.toMutableSet()
                userChoicesInfoProvider.enabledVendors = it.enabledVendors.toMutableSet()
                userChoicesInfoProvider.disabledVendors = it.disabledVendors.toMutableSet()
            }
            model.clearSelection()
        }
        updateSaveButtonState()
    }

    /**
     * Determines the active state of the save button through the current selection.
     */
    private fun updateSaveButtonState() {
        // A category counts as confirmed when every purpose id resolves to a purpose that is
        // enabled, disabled, essential or not required. Unknown ids count as unconfirmed. For
        // example, 3 ids with one required purpose still undecided gives 2 != 3, so a is called.
        // An empty category gives 0 == 0, so b is called, and no selected category gives false.
        val selectedCategory = model.selectedCategory.value
        val isComfirmed = if (selectedCategory != null) {
            val categoryPurposeIds = model.getCategoryPurposeIds(selectedCategory)
            val confirmedPurposes = categoryPurposeIds.count { purposeId ->
                val purpose = model.findPurposeById(purposeId)
                purpose?.let {
                    when {
                        model.getEnabledPurposes().contains(it) || model.getDisabledPurposes().contains(it) ->
                            true
                        it.isEssential() -> true
                        !model.requiredPurposesConsent.contains(it) -> true
                        else -> false
                    }
                } ?: false
            }
            confirmedPurposes == categoryPurposeIds.size
        } else false

        if (isComfirmed) saveView?.b() else saveView?.a()
    }
}
