/*
 * Specializes BaseVendorFragment for vendors of the ADDITIONAL legal type. It hides the divider
 * and moves the slider in by a dimension resource. The vendor name view shows the selected
 * vendor's data-processing entries as one formatted list, and the title shows the view model's
 * name in upper case for the helper's locale.
 */
package app.consent

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.bridemex.radars_uk_free.R
import io.didomi.sdk.vendors.VendorLegalType

class AdditionalVendorsFragment : BaseVendorFragment() {

    override val legalType: VendorLegalType get() {
        return VendorLegalType.ADDITIONAL
    }

    override fun applyLayout() {
        dividerView().visibility = View.GONE
        (sliderLayout().layoutParams as ConstraintLayout.LayoutParams).run {
            leftMargin = requireContext().resources.getDimensionPixelSize(R.dimen.didomi_tv_slider_text_margin_left)
            // Assigning the edited params back is what makes the view apply the new left margin.
            sliderLayout().layoutParams = this
        }
    }

    override fun bindVendorName() {
        var dataProcessing: Set<DataProcessing>? = null
        viewModel().run {
            selectedVendor.value?.run {
                dataProcessing = vendorRepository.getDataProcessing(this)
            }
            // With no selected vendor, dataProcessing stays null and the name view's text is set
            // to null.
            vendorNameView().text = dataProcessing?.run {
                ListFormatter.format(languagesHelper, dataProcessing!!)
            }
        }
    }

    override fun bindDescription() {
        titleView().text = viewModel().name.uppercase(viewModel().languagesHelper.locale)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        languageHelper = ServiceLocator.getComponent().languagesHelperProvider.get()
    }
}
