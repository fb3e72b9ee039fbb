/*
 * Shows the vendor list as a TV dialog. A RecyclerView is fed by VendorsAdapter, whose item
 * callbacks write consent and legitimate-interest states into the shared VendorDetailViewModel and
 * then redraw rows and the all-toggle. The model and UI provider come from the service locator in
 * onCreate, before onCreateView uses them. LiveData observers apply changes for the selected
 * vendor that arrive from elsewhere. A visibility flow, collected between onResume and onPause,
 * dismisses the dialog. Clicking a vendor pushes a detail fragment onto the activity's back stack,
 * and that fragment is popped again when the dialog closes.
 */
package app.consent

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.consent.items.ListItem2 as ListItem
import com.bridemex.radars_uk_free.R
import io.didomi.sdk.Vendor
import io.didomi.sdk.adapters.CenterLayoutManager
import kotlinx.coroutines.Job

/**
 * Dialog to display and manage 3rd party vendors,
 * adapted for Android TV.
 *
 * The dialog does not have search or filtering capabilities.
 */
internal class TvVendorsDialog : AppCompatDialogFragment(), VendorsScreenListener {
    /**
     * Built anew in each onCreateView around the shared model and wired to itemListener.
     */
    private lateinit var adapter: VendorsAdapter
    lateinit var model: VendorDetailViewModel
    lateinit var uiProvider: UiProvider
    private lateinit var vendorsRecyclerView: RecyclerView
    /**
     * Set only when the host activity implements VendorsDialogCallbacks, and null otherwise or
     * after detach, so every call goes through a safe call.
     */
    private var callbacks: VendorsDialogCallbacks? = null
    /**
     * Job of the visibility collection, started in onResume and cancelled in onPause.
     */
    private var stateJob: Job? = null

    /**
     * Bridges adapter events to the model: toggles write states as 2 or 0, then the affected rows
     * and the all-toggle are redrawn.
     */
    private val itemListener: Callback<Vendor> = object : Callback<Vendor> {
        override fun onAllToggled(isEnabled: Boolean) {
            // Status 2 means enabled, 0 means disabled
            if (isEnabled) {
                model.setAllConsent(2)
                model.setAllLegitimateInterest(2)
            } else {
                model.setAllConsent(0)
                model.setAllLegitimateInterest(0)
            }
            adapter.setAllToggle(isEnabled)
            // Only vendor rows are redrawn. For example, with a header at 0 and vendors at 1 to 4,
            // firstItemStart is 1 and count is 4. This relies on vendor rows being contiguous, and
            // first() needs at least one of them.
            val count = adapter.items
                .filterIsInstance<ListItem.VendorItem>()
                .count()
            val firstItemStart = adapter.items
                .filterIsInstance<ListItem.VendorItem>()
                .let { adapter.items.indexOf(it.first()) }
            adapter.notifyItemRangeChanged(firstItemStart, count, null)
        }

        override fun onConsentToggled(item: Vendor, isEnabled: Boolean) {
            val consent = if (isEnabled) 2 else 0
            model.setVendorConsent(item, consent)
            // Redraws only this vendor's row, then recomputes the all-toggle, since one change can
            // flip whether all consents are enabled.
            adapter.notifyVendorChanged(item)
            updateAllToggle()
        }

        override fun onItemClicked(item: Vendor) {
            showVendorDetail()
        }

        override fun onNextClicked() {
            callbacks?.onNext()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface leaves callbacks null instead of failing
        // the cast.
        callbacks = activity as? VendorsDialogCallbacks
    }

    override fun onDetach() {
        // Dropped on detach so the dialog keeps no reference to the activity afterwards.
        callbacks = null
        super.onDetach()
    }

    override fun getTheme() = R.style.Theme_Didomi_TVDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val component = ServiceLocator.getComponent()
        model = component.vendorDisclosureViewModelProvider.get()
        uiProvider = component.uiProviderProvider.get()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // A touch outside does not close the dialog. Back still cancels it (DialogFragment
            // applies its own cancelable flag later); dismiss() also reports onDismissed.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            // Replaces the theme's window background with a transparent drawable with zero insets,
            // so only the layout's own views show.
            window?.setBackgroundDrawable(
                InsetDrawable(
                    ColorDrawable(Color.TRANSPARENT),
                    0,
                    0,
                    0,
                    0
                )
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_tv_vendors, container, false)

        adapter = VendorsAdapter(model).apply {
            itemListener = this@TvVendorsDialog.itemListener
        }

        // The selection is cleared for each new view, so the consent observers ignore changes
        // until a vendor is selected again.
        model.selectedVendor.value = null
        vendorsRecyclerView = view.findViewById(R.id.vendors_recycler_view)!!
        // Row changes never resize the list itself, which lets RecyclerView skip relayout of its
        // parent.
        vendorsRecyclerView.setHasFixedSize(true)
        vendorsRecyclerView.layoutManager =
            CenterLayoutManager(view.context, RecyclerView.VERTICAL, false)
        vendorsRecyclerView.adapter = adapter
        vendorsRecyclerView.addItemDecoration(
            StickyHeaderDecoration(
                vendorsRecyclerView,
                { position ->
                    // -3 is the view type of the vendors header
                    adapter.itemTypeAt(position) == -3
                }
            )
        )
        // With animations off, rows rebound after a toggle change in place without cross-fades.
        vendorsRecyclerView.itemAnimator = null
        // The list is filled from the model's current vendors, and the all-toggle is set to match
        // before the view is returned.
        adapter.updateItems(adapter.model.currentVendors())
        adapter.notifyDataSetChanged()
        updateAllToggle()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A change is skipped while the model reports isUpdating or when no vendor is selected.
        // Otherwise a non-null status is applied only if that vendor allows the change.
        model.consentChanged.observe(viewLifecycleOwner) { status ->
            if (model.isUpdating) return@observe
            val selectedVendor = model.selectedVendor.value ?: return@observe
            if (model.canChangeConsent(selectedVendor) && status != null) {
                applyConsent(selectedVendor, status)
            }
        }
        model.legitimateInterestChanged.observe(viewLifecycleOwner) { status ->
            if (model.isUpdating) return@observe
            val selectedVendor = model.selectedVendor.value ?: return@observe
            if (model.canChangeLegitimateInterest(selectedVendor) && status != null) {
                applyLegitimateInterest(selectedVendor, status)
            }
        }
    }

    /**
     * The adapter stays frozen after this reload until showVendorDetail unfreezes it. The scroll
     * is posted to the UI thread with pageCount as the target position.
     */
    override fun onDataRefreshed() {
        adapter.isFrozen = true
        adapter.updateItems(adapter.model.currentVendors())
        adapter.notifyDataSetChanged()
        requireActivity().runOnUiThread {
            vendorsRecyclerView.smoothScrollToPosition(model.pageCount)
        }
    }

    override fun onDestroyView() {
        model.consentChanged.removeObservers(viewLifecycleOwner)
        model.legitimateInterestChanged.removeObservers(viewLifecycleOwner)
        super.onDestroyView()
    }

    override fun onPause() {
        // Stops the visibility collection while paused; onResume starts a fresh one.
        stateJob?.cancel()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        stateJob = observeInFragment(this, uiProvider.visibilityFlow()) { isVisible ->
            if (!isVisible) {
                // Goes through the overridden dismiss, so the callbacks hear onDismissed.
                dismiss()
            }
        }
    }

    override fun dismiss() {
        // The host hears onDismissed before the fragment is removed.
        callbacks?.onDismissed()
        super.dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Every close passes here, back included: an open vendor page goes with the dialog.
        requireActivity().supportFragmentManager.popBackStack("TVVendorDetailFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        super.onDismiss(dialog)
    }

    private fun applyConsent(vendor: Vendor, status: Int) {
        // Stores the vendor's new consent state, redraws its row and recomputes the all-toggle.
        model.setConsentState(vendor, status)
        adapter.notifyVendorChanged(vendor)
        updateAllToggle()
    }

    private fun applyLegitimateInterest(vendor: Vendor, status: Int) {
        // The all-toggle follows isAllConsentEnabled alone, so it is not recomputed for
        // legitimate-interest changes.
        model.setLegitimateInterestState(vendor, status)
        adapter.notifyVendorChanged(vendor)
    }

    private fun updateAllToggle() {
        // The header switch is driven by the model's overall state, not by the row that just
        // changed.
        adapter.setAllToggle(model.isAllConsentEnabled())
    }

    fun showVendorDetail() {
        // Undoes the freeze set in onDataRefreshed.
        adapter.isFrozen = false

        // The detail fragment is added over the list in the activity's secondary container under a
        // named back-stack entry, so onDismiss can pop it by that name. Back pops it with the
        // reverse animations.
        requireActivity().supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.exit_to_right
            )
            .add(R.id.view_secondary_container, VendorDetailFragment())
            .addToBackStack("TVVendorDetailFragment")
            .commit()
    }
}
