/*
 * Shows the detail view for vendors of the REQUIRED legal type on TV. It takes its view model from
 * the service locator and fills in the base fragment's description, vendor name and slider layout
 * through overrides.
 */
package app.consent

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.bridemex.radars_uk_free.R
import io.didomi.sdk.vendors.VendorLegalType

/**
 * Fragment to show [VendorLegalType.REQUIRED] vendor information.
 */
internal class TvRequiredLegalTypeView : BaseVendorFragment() {

    override val legalType = VendorLegalType.REQUIRED

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        model = ServiceLocator.getComponent().vendorDisclosureViewModelProvider.get()
    }

    override fun bindDescription() {
        // Upper-casing uses the languages helper's locale, so case rules follow the chosen
        // language rather than the device default.
        descriptionView.text = model.description().uppercase(model.languagesHelper.locale)
    }

    override fun bindVendorName() {
        // With no vendor selected, the text is set to null, which leaves the field empty.
        vendorNameView.text = model.selectedVendor.value?.let(model::vendorName)
    }

    override fun applyLayout() {
        // With the divider gone, the slider container is shifted right by a dimension resource.
        // The params are assigned back so the view lays out again.
        divider.visibility = View.GONE
        (sliderContainer.layoutParams as ConstraintLayout.LayoutParams).apply {
            leftMargin = requireContext()
                .resources
                .getDimensionPixelSize(R.dimen.didomi_tv_slider_text_margin_left)
            sliderContainer.layoutParams = this
        }
    }
}
