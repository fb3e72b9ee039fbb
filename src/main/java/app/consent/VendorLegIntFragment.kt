/*
 * Shows a vendor's legitimate-interest page on TV as a BaseVendorFragment specialised with the
 * LEGINT legal type. applyLayout moves the title and subtitle to sit to the right of the checkbox
 * and then wires the listeners. A checked box means the user objects and stores state 0, an
 * unchecked box stores 2, and commitChanges runs after each toggle. The view model comes from the
 * service locator in onCreate.
 */
package app.consent

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.bridemex.radars_uk_free.R
import io.didomi.sdk.vendors.VendorLegalType

class VendorLegIntFragment : BaseVendorFragment() {

    override val legalType: VendorLegalType
        get() = VendorLegalType.LEGINT

    /**
     * The constraints are cloned from the row, edited, then applied back; without the clone,
     * applyTo would lose the row's other constraints.
     */
    override fun applyLayout() {
        dividerView.visibility = View.GONE
        val set = ConstraintSet()
        set.clone(rowView)
        set.clear(subtitleView.id, ConstraintSet.LEFT)
        set.clear(subtitleView.id, ConstraintSet.RIGHT)

        set.clear(titleView.id, ConstraintSet.LEFT)
        set.clear(titleView.id, ConstraintSet.RIGHT)

        // Once their left and right constraints are cleared, the title and subtitle are anchored
        // only to the checkbox's right edge, so they follow its width.
        set.connect(subtitleView.id, ConstraintSet.LEFT, checkBox.id, ConstraintSet.RIGHT)
        set.connect(titleView.id, ConstraintSet.LEFT, checkBox.id, ConstraintSet.RIGHT)
        set.applyTo(rowView)

        // Margins are only set while a context is available, but setupListeners below runs either
        // way.
        context?.run {
            (checkBox.layoutParams as ConstraintLayout.LayoutParams).let {
                it.leftMargin = resources.getDimensionPixelSize(R.dimen.didomi_tv_vendor_data_checkbox_margin_left)
                // Setting layoutParams again makes the view lay out with the new margin.
                checkBox.layoutParams = it
            }
            (subtitleView.layoutParams as ConstraintLayout.LayoutParams).let {
                // The gap after the checkbox comes from the margin_right dimension, applied as the
                // text's left margin.
                it.leftMargin = resources.getDimensionPixelSize(R.dimen.didomi_tv_vendor_data_checkbox_margin_right)
                subtitleView.layoutParams = it
            }
            (titleView.layoutParams as ConstraintLayout.LayoutParams).let {
                it.leftMargin = resources.getDimensionPixelSize(R.dimen.didomi_tv_vendor_data_checkbox_margin_right)
                titleView.layoutParams = it
            }
        }

        setupListeners()
    }

    override fun updatePurposes() {
        // With no selected vendor, the chain yields null and the purposes text is cleared.
        purposesTextView.text = viewModel.selectedVendor.value
                ?.let { viewModel.getOtherPurposes(it) }
                ?.let { ListFormatter.format(viewModel.languagesHelper, it) }
    }

    override fun bindDescription() {
        // Upper-casing uses the language helper's locale, so case rules follow the chosen
        // language.
        pageTitleView.text = viewModel.getVendorTitle().uppercase(viewModel.languagesHelper.locale)
    }

    private fun setupListeners() {
        checkBox.setOnClickListener {
            // The box is flipped here because row clicks reach this listener through callOnClick,
            // which does not toggle the box.
            checkBox.isChecked = !checkBox.isChecked
            if (checkBox.isChecked) {
                // Checked means objecting, so it stores 0; unchecked stores 2.
                viewModel.setLegIntState(0)
            } else {
                viewModel.setLegIntState(2)
            }
            viewModel.commitChanges()
            titleView.text = if (checkBox.isChecked) {
                viewModel.getLegitimateInterestOnText()
            } else {
                viewModel.getLegitimateInterestOffText()
            }
        }
        // Setting the listener made the box clickable again: the row takes the tap.
        checkBox.isClickable = false

        val state = viewModel.legIntState.value
        if (state != null) {
            // A state of 2 starts the box unchecked and any other value checks it; with null the
            // box keeps its current state.
            checkBox.isChecked = state != 2
        }

        titleView.text = if (checkBox.isChecked) {
            viewModel.getLegitimateInterestOnText()
        } else {
            viewModel.getLegitimateInterestOffText()
        }

        subtitleView.setText(viewModel.languagesHelper.translate("object_to_legitimate_interest"))

        rowView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                checkBox.buttonTintList = ContextCompat.getColorStateList(
                        checkBox.context,
                        R.color.didomi_tv_background_a
                )
                subtitleView.setTextColor(
                        ContextCompat.getColor(
                                contextView.context,
                                R.color.didomi_tv_background_a
                        )
                )
                titleView.setTextColor(
                        ContextCompat.getColor(
                                contextView.context,
                                R.color.didomi_tv_background_a
                        )
                )
            } else {
                checkBox.buttonTintList = ContextCompat.getColorStateList(
                        checkBox.context,
                        R.color.didomi_tv_checkbox
                )
                subtitleView.setTextColor(
                        ContextCompat.getColor(
                                contextView.context,
                                R.color.didomi_tv_button_text
                        )
                )
                titleView.setTextColor(
                        ContextCompat.getColor(
                                contextView.context,
                                R.color.didomi_tv_button_text
                        )
                )
            }
        }

        rowView.setOnClickListener {
            // The row receives the key press and forwards it, so the whole row acts as the
            // checkbox.
            checkBox.callOnClick()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ServiceLocator.getComponent().vendorDisclosureViewModelProvider.get()
    }
}
