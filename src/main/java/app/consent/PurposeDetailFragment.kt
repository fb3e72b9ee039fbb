/*
 * Shows one purpose's details in a bottom sheet and lets the user change its consent and
 * legitimate-interest choices. onCreate fetches the ConsentViewModel. onViewCreated copies the
 * current choices into model.currentSelection and binds the views for model.selectedPurpose, and
 * each switch change writes straight into the model. Closing through the header or a cancel
 * gesture runs applySelections, which writes the copy back; the save button only dismisses, so the
 * edits stay. The consent subscription is active between onResume and onPause, and view references
 * are cleared in onDestroyView.
 */
package app.consent

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.widget.NestedScrollView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.bridemex.radars_uk_free.R
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.didomi.sdk.Log
import io.didomi.sdk.Purpose
import io.didomi.sdk.events.PreferencesClickPurposeAgreeEvent
import io.didomi.sdk.events.PreferencesClickPurposeDisagreeEvent
import io.didomi.sdk.switchlibrary.RMTristateSwitch
import io.didomi.sdk.view.HeaderView
import io.didomi.sdk.view.SaveView

internal class PurposeDetailFragment : BottomSheetDialogFragment() {

    /**
     * View references are nullable and reset in onDestroyView, so the fragment holds no views
     * after its view is gone.
     */
    private var scrollView: NestedScrollView? = null
    private var saveView: SaveView? = null
    private var shadowView: View? = null

    /**
     * Set in onCreate, which runs before any view callback reads it.
     */
    lateinit var model: ConsentViewModel

    /**
     * Subscribed in onResume and unsubscribed in onPause, so it is only active while the sheet is
     * resumed.
     */
    private val consentSubscription = ConsentSubscription()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fetched here rather than in onViewCreated, so it is ready before any view binding.
        model = ServiceLocator.getComponent().consentModelProvider.get()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null parent, so the root's layout attributes are not resolved against
        // the sheet container.
        return View.inflate(context, R.layout.fragment_purpose_detail, null)
    }

    override fun onDestroyView() {
        scrollView = null
        saveView = null
        shadowView = null
        super.onDestroyView()
    }

    override fun onPause() {
        consentSubscription.unsubscribe()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Each return to the foreground starts the content from the top.
        scrollView?.scrollTo(0, 0)

        consentSubscription.subscribe(this, model.uiProvider)
    }

    override fun onStart() {
        super.onStart()

        // If the dialog or its sheet container is missing, the sheet keeps its default behavior.
        val view = dialog?.findViewById<View>(R.id.design_bottom_sheet) ?: return

        val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(view)
        // The sheet opens fully expanded, and with isHideable false it cannot be dragged away.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.isHideable = false
        behavior.peekHeight = 5000
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Keep a copy of the original state to allow "cancel" or "back" gesture.
        model.currentSelection = PurposeSelection(
            model.userChoicesInfoProvider.enabledPurposes.toSet(),
            model.userChoicesInfoProvider.disabledPurposes.toSet(),
            model.userChoicesInfoProvider.enabledVendors.toSet(),
            model.userChoicesInfoProvider.disabledVendors.toSet(),
            model.userChoicesInfoProvider.enabledLegIntPurposes.toSet(),
            model.userChoicesInfoProvider.disabledLegIntPurposes.toSet()
        )

        // The choices are already copied into the model even when this aborts.
        val purpose = model.selectedPurpose.value
        if (purpose == null) {
            Log.e("Purpose not initialized, abort.")
            dismiss()
            return
        }

        // The lambda given to the header restores the copied choices and closes the sheet, the
        // same path a cancel gesture takes.
        view.findViewById<HeaderView>(R.id.purpose_detail_header)!!.a(model.logoResourceId, model.getPolicyUrl()) { applySelections(); dismiss() }

        // The switch starts from the model's icon state, or STATE_MIDDLE when none is set; changes
        // go to onConsentSwitchChanged.
        view.findViewById<RMTristateSwitch>(R.id.purpose_item_consent_switch)!!.let { switchView ->
            switchView.setState(model.selectedIconState.value ?: RMTristateSwitch.STATE_MIDDLE)
            switchView.e { tristateSwitch, value -> onConsentSwitchChanged(this, purpose, tristateSwitch, value) }
        }

        view.findViewById<TextView>(R.id.purpose_title)!!.text = model.getPurposeName(purpose)

        val purposeDescriptionText = view.findViewById<TextView>(R.id.purpose_description)!!
        purposeDescriptionText.text = model.getPurposeDescription(purpose)
        // Visibility depends on the raw purpose.description, not on the text returned by
        // getPurposeDescription.
        if (purpose.description.isBlank()) {
            purposeDescriptionText.visibility = View.GONE
        }

        val purposeDescriptionLegalText = view.findViewById<TextView>(R.id.purpose_description_legal)!!
        if (model.getSelectedPurposeLegalDescription().isNotBlank()) {
            purposeDescriptionLegalText.text = model.getSelectedPurposeLegalDescription()
        } else {
            purposeDescriptionLegalText.visibility = View.GONE
        }

        view.findViewById<TextView>(R.id.purpose_consent_title)!!.text = model.getOptInLabel()

        val consentGroup = view.findViewById<Group>(R.id.purpose_consent_group)!!
        // The consent row is hidden for essential purposes and for purposes whose
        // isConsentNotEssential is false.
        if (purpose.isEssential || !purpose.isConsentNotEssential) {
            consentGroup.visibility = View.GONE
        }

        val isConsentMode = model.isConsentMode()
        // The leg-int row appears only in consent mode, for a legitimate-interest purpose, when no
        // special feature is selected. Its switch starts right if the purpose is in
        // enabledLegIntPurposes and left otherwise, never in the middle.
        if (isConsentMode && purpose.isLegitimateInterest && !model.isSpecialFeatureSelected()) {
            view.findViewById<RMTristateSwitch>(R.id.purpose_item_leg_int_switch)!!.let { switchView ->
                switchView.setState(if (model.userChoicesInfoProvider.enabledLegIntPurposes.contains(purpose)) RMTristateSwitch.STATE_RIGHT else RMTristateSwitch.STATE_LEFT)
                switchView.e { tristateSwitch, value -> onLegIntSwitchChanged(this, purpose, tristateSwitch, value) }
            }

            val legIntTitle = view.findViewById<TextView>(R.id.purpose_leg_int_title)!!
            legIntTitle.text = model.languagesHelper.translate("legitimate_interest")
        } else {
            view.findViewById<Group>(R.id.purpose_leg_int_group)!!.visibility = View.GONE
        }

        // Hide the lines if needed.
        if (!model.canChangeConsent(purpose) || !model.isLegIntConfigurable(purpose)) {
            view.findViewById<View>(R.id.purpose_switches_separator)!!.visibility = View.GONE
        }

        scrollView = view.findViewById(R.id.purpose_scroll_view)

        saveView = view.findViewById<SaveView>(R.id.save_view)?.also {
            it.setDescriptionText(model.getDisabledSaveDescription())
            // dismiss() does not trigger onCancel, so applySelections does not run and the edits
            // made in this sheet stay in the model.
            it.saveButton.setOnClickListener { dismiss() }

            it.saveButton.background = model.toggleDrawable
            it.saveButton.setTextColor(model.textColor)
            it.saveButton.text = model.getSaveButtonLabel()

            // INVISIBLE keeps the logo's space in the layout, unlike GONE.
            it.logoImage.visibility = if (model.shouldShowBanner()) View.INVISIBLE else View.VISIBLE
        }

        shadowView = view.findViewById(R.id.shadow)

        // Called last, because shadowView and saveView are null until the lines above find them.
        updateSaveViewVisibility()
    }

    private fun updateSaveViewVisibility() {
        // The save view should be visible except if the purpose is essential
        val purpose = model.selectedPurpose.value
        // A null purpose counts as not essential and shows the save area.
        if (purpose?.isEssential == true) {
            shadowView?.visibility = View.GONE
            saveView?.visibility = View.GONE
        } else {
            shadowView?.visibility = View.VISIBLE
            saveView?.visibility = View.VISIBLE

            // Update the save view state depending on the choices made for the selected purpose
            if (model.selectedPurpose.value?.let {
                    (
                        !model.getEnabledPurposes()
                            .contains(it) && !model.getDisabledPurposes().contains(it) &&
                            model.requiredPurposesConsent.contains(it)
                        )
                } != false
            ) {
                // Reached when no purpose is selected (the let gives null, which is != false) or
                // when a consent-required purpose is in neither the enabled nor the disabled set.
                // For example, a required purpose not yet switched takes this branch; once
                // switched right it is enabled and takes the other.
                saveView?.a()
            } else {
                saveView?.b()
            }
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        // Runs on a back press or an outside touch and reverts the choices before the dialog
        // closes.
        applySelections()

        super.onCancel(dialog)
    }

    private fun applySelections() {
        // toMutableSet gives the provider fresh sets, so later edits do not change the stored
        // copy.
        model.currentSelection?.let { bulkActionState ->
            // Restore the selection
            model.userChoicesInfoProvider.enabledPurposes = bulkActionState.enabledPurposes.toMutableSet()
            model.userChoicesInfoProvider.disabledPurposes = bulkActionState.disabledPurposes.toMutableSet()
            model.userChoicesInfoProvider.enabledVendors = bulkActionState.enabledVendors.toMutableSet()
            model.userChoicesInfoProvider.disabledVendors = bulkActionState.disabledVendors.toMutableSet()
            model.userChoicesInfoProvider.enabledLegIntPurposes = bulkActionState.enabledLegIntPurposes.toMutableSet()
            model.userChoicesInfoProvider.disabledLegIntPurposes = bulkActionState.disabledLegIntPurposes.toMutableSet()
        }

        // Recomputed from the restored choices, so selectedIconState matches them.
        model.selectedPurpose.value?.let {
            model.selectedIconState.value = model.getPurposeState(it)
        }
        model.clearSelection()

        updateSaveViewVisibility()
    }

    /**
     * Applies the tristate value to the purpose and records an agree or disagree event for right
     * or left; the middle state records none. The value is then mirrored in selectedIconState and
     * the save area is refreshed. It acts on g, which the caller passes as this.
     */
    private fun onConsentSwitchChanged(g: PurposeDetailFragment, purpose: Purpose, rm1: RMTristateSwitch, value: Int) {
        // Consent switch
        val consentSwitchState = value
        g.model.applyPurposeChoice(purpose, value)

        // Event tracking
        when (value) {
            RMTristateSwitch.STATE_LEFT -> {
                g.model.trackEvent(PreferencesClickPurposeDisagreeEvent(purpose.id))
            }
            RMTristateSwitch.STATE_RIGHT -> {
                g.model.trackEvent(PreferencesClickPurposeAgreeEvent(purpose.id))
            }
        }

        g.model.selectedIconState.value = consentSwitchState
        g.model.apiEventsRepository.trackPurposeChanged()
        g.updateSaveViewVisibility()
    }

    /**
     * Follows the same flow for the leg-int switch through handlePurposeToggle and
     * selectedSwitchState, but records no click event and does not refresh the save area.
     */
    private fun onLegIntSwitchChanged(g: PurposeDetailFragment, purpose: Purpose, rm1: RMTristateSwitch, value: Int) {
        // leg int switch
        val legIntState = value
        g.model.handlePurposeToggle(purpose, value)

        g.model.selectedSwitchState.value = legIntState
        g.model.apiEventsRepository.trackPurposeChanged()
    }

    companion object {
        /**
         * Display the fragment
         * @param fragmentManager The fragment manager
         */
        fun show(fragmentManager: FragmentManager) {
            // Shows a new instance on each call; the fixed tag names the dialog in the fragment
            // manager.
            PurposeDetailFragment().show(fragmentManager, "io.didomi.dialog.PURPOSE_DETAIL")
        }
    }
}
