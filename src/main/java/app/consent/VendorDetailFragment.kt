/*
 * Shows the selected vendor's name, a list of its consent-based purposes and one button per
 * sub-page. Each button is hidden unless the vendor has data for that page. The vendor is read
 * from the shared view model's selected value, once in onCreate and again when the view is built.
 * When a vendor has a device storage disclosure URL but no disclosures yet, a background thread
 * loads them. The storage button is then shown or hidden again once the model's loaded flag turns
 * true. Each button swaps this fragment for its sub-page and adds the change to the back stack.
 */
package app.consent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.vendor.disclosure.VendorDisclosureLoader
import app.vendor.disclosure.VendorListAdapter
import com.bridemex.radars_uk_free.R
import io.didomi.sdk.vendors.VendorLegalType

/**
 * The vendor selected in the vendors dialog: its purposes based on consent, and the ways to its other pages
 * (legitimate interest, additional data processing, required purposes, device storage, privacy policy), each
 * shown for a vendor that has it. The device storage disclosures are loaded when the page opens.
 */
internal class VendorDetailFragment : Fragment() {
    private lateinit var model: VendorDetailViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model comes from the graph set in ServiceLocator, which throws
        // IllegalStateException if the consent layer was not initialized.
        model = ServiceLocator.getComponent().vendorDisclosureViewModelProvider.get()
        val vendor = model.selectedVendor.value
        // Loads at most once per vendor. A null vendor, a missing URL or disclosures that are
        // already present all skip the thread.
        if (vendor?.deviceStorageDisclosureUrl != null && vendor.deviceStorageDisclosures == null) {
            Thread(VendorDisclosureLoader(model, vendor), "vendor-disclosures").start()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_tv_vendor_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no selected vendor, the name, list and buttons keep their layout defaults.
        val vendor = model.selectedVendor.value ?: return
        val texts = model.languagesHelper
        view.findViewById<TextView>(R.id.vendor_detail_name)!!.text = vendor.name
        view.findViewById<RecyclerView>(R.id.vendor_detail_purposes)!!.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = VendorListAdapter(model, VendorLegalType.CONSENT)
        }
        page(view, R.id.vendor_detail_leg_int, texts.translate("legitimate_interest"), model.canChangeLegitimateInterest(vendor)) {
            VendorLegIntFragment()
        }
        page(view, R.id.vendor_detail_additional, model.dataProcessingTitle, model.vendorRepository.getDataProcessing(vendor).isNotEmpty()) {
            AdditionalVendorsFragment()
        }
        page(view, R.id.vendor_detail_required, model.vendorPurposesTitle, model.vendorRepository.getVendorPurposes(vendor).isNotEmpty()) {
            TvRequiredLegalTypeView()
        }
        // Usually hidden at first while the disclosures are still loading; the observer below
        // shows it once they arrive non-empty.
        page(view, R.id.vendor_detail_storage, texts.translate("device_storage"), vendor.deviceStorageDisclosures?.disclosures?.isNotEmpty() == true) {
            DataProcessingDetailFragment()
        }
        page(view, R.id.vendor_detail_policy, texts.translate("vendor_privacy_policy_screen_title"), !vendor.privacyPolicyUrl.isNullOrBlank()) {
            VendorPolicyQrFragment()
        }
        // The disclosures arrive after the page opened.
        model.loaded.observe(viewLifecycleOwner) { loaded ->
            if (loaded == true) {
                view.findViewById<View>(R.id.vendor_detail_storage)!!.visibility =
                    if (vendor.deviceStorageDisclosures?.disclosures?.isNotEmpty() == true) View.VISIBLE else View.GONE
            }
        }
    }

    private fun page(view: View, buttonId: Int, label: String, shown: Boolean, create: () -> Fragment) {
        view.findViewById<Button>(buttonId)!!.apply {
            text = label
            visibility = if (shown) View.VISIBLE else View.GONE
            // create runs on every click, so each tap builds a fresh sub-page. The transaction
            // uses this fragment's container id, so the sub-page takes its place and Back returns
            // here.
            setOnClickListener {
                parentFragmentManager.beginTransaction()
                    .replace(this@VendorDetailFragment.id, create())
                    .addToBackStack(null)
                    .commit()
            }
        }
    }
}
