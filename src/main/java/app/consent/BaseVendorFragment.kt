/*
 * A vendor page fragment: onCreate takes the view model from the service locator, and onCreateView
 * inflates one layout shared by every legal type. onViewCreated binds each child view, shows the
 * purposes text and objection row only for legitimate interest, then calls the four hooks.
 * Subclasses fill the page by overriding those hooks, which therefore run with the view model and
 * all views already set. The alias properties and accessor functions return the same lateinit
 * fields, so each throws if read before its field is assigned.
 */
package app.consent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.bridemex.radars_uk_free.R
import io.didomi.sdk.vendors.VendorLegalType

/**
 * A page of the selected vendor for one legal type (AdditionalVendorsFragment, TvRequiredLegalTypeView,
 * VendorLegIntFragment): a title, the vendor's name or what it uses, and for legitimate interest the purposes with
 * an objection checkbox. The pages fill in their parts through the hooks; the views go by the names each page
 * gives them.
 */
abstract class BaseVendorFragment : Fragment() {

    /**
     * Read once in onViewCreated: LEGINT shows the purposes text and objection row, and any other
     * type hides both.
     */
    abstract val legalType: VendorLegalType

    lateinit var viewModel: VendorDetailViewModel

    /**
     * Another name for viewModel; a value set before onCreate is replaced there by the service
     * locator's.
     */
    var model: VendorDetailViewModel
        get() = viewModel
        set(value) {
            viewModel = value
        }

    internal lateinit var languageHelper: LocalizedTextManager

    lateinit var contextView: View
    lateinit var pageTitleView: TextView
    lateinit var vendorNameView: TextView
    lateinit var dividerView: View
    lateinit var sliderContainer: View
    lateinit var purposesTextView: TextView
    lateinit var rowView: ConstraintLayout
    lateinit var checkBox: AppCompatCheckBox
    lateinit var titleView: TextView
    lateinit var subtitleView: TextView

    /**
     * descriptionView and pageTitleView are one view; sliderTextContainer, sliderLayout and
     * sliderContent all return sliderContainer.
     */
    val descriptionView: TextView get() = pageTitleView
    val divider: View get() = dividerView
    val sliderTextContainer: View get() = sliderContainer

    fun viewModel() = viewModel
    fun titleView() = pageTitleView
    fun vendorNameView() = vendorNameView
    fun dividerView() = dividerView
    fun sliderLayout() = sliderContainer
    fun sliderContent() = sliderContainer

    /**
     * Margins and constraints of the page's parts.
     */
    open fun applyLayout() {}

    /**
     * The page's title.
     */
    open fun bindDescription() {}

    open fun bindVendorName() {}

    open fun updatePurposes() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ServiceLocator.getComponent().vendorDisclosureViewModelProvider.get()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_tv_vendor_legal_type, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contextView = view
        // The !! makes a missing id fail here, while the view is being set up, instead of later
        // inside a hook.
        pageTitleView = view.findViewById(R.id.vendor_page_title)!!
        vendorNameView = view.findViewById(R.id.vendor_page_name)!!
        dividerView = view.findViewById(R.id.vendor_page_divider)!!
        sliderContainer = view.findViewById(R.id.vendor_page_slider)!!
        purposesTextView = view.findViewById(R.id.vendor_page_purposes)!!
        rowView = view.findViewById(R.id.vendor_page_leg_int_row)!!
        checkBox = view.findViewById(R.id.vendor_page_leg_int_checkbox)!!
        titleView = view.findViewById(R.id.vendor_page_leg_int_title)!!
        subtitleView = view.findViewById(R.id.vendor_page_leg_int_subtitle)!!
        val isLegInt = legalType == VendorLegalType.LEGINT
        purposesTextView.visibility = if (isLegInt) View.VISIBLE else View.GONE
        rowView.visibility = if (isLegInt) View.VISIBLE else View.GONE
        // The hooks run after visibility is set, so an override may show or hide views again;
        // applyLayout runs first and updatePurposes last.
        applyLayout()
        bindDescription()
        bindVendorName()
        updatePurposes()
    }
}
