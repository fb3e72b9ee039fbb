/*
 * Builds a TV detail screen for the purpose held in the shared view model: its title, its
 * description, a "Read more" entry, a consent switch and a legitimate-interest objection checkbox.
 * The model comes from the application component in onCreate, and onViewCreated then runs the bind
 * steps in a fixed order. bindSettingsTitle reads the consent row and legitimate-interest
 * container that the two earlier binders look up and show or hide, so it must run last. Toggles
 * call the model to enable, disable, reject or restore the purpose, store a 0 or 2 state, and
 * publish through apiEventsRepository.
 */
package app.consent

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import com.bridemex.radars_uk_free.R
import io.didomi.sdk.Purpose
import io.didomi.sdk.switchlibrary.RMSwitch

class PurposeDetailFragment : Fragment() {
    /**
     * Assigned in onCreate, so every bind step that runs from onViewCreated can read it.
     */
    lateinit var model: PurposeDetailViewModel

    /**
     * Set by bindConsentButton and read by bindSettingsTitle, which throws if it has not been
     * assigned first.
     */
    lateinit var consentButton: View
    lateinit var legIntContainer: View
    lateinit var legIntCheckbox: AppCompatCheckBox

    /**
     * When the model has no selected purpose, the consent row is hidden and no switch listener is
     * attached.
     */
    private fun bindConsentButton(view: View) {
        consentButton = view.findViewById(R.id.purpose_consent)

        val purpose = model.selectedPurpose.value

        // Bind consent switch
        if (purpose != null) {
            bindConsentSwitch(view, purpose)
        }

        // Hide consent button if no purpose
        if (purpose == null) {
            consentButton.visibility = View.GONE
        }
    }

    private fun bindConsentSwitch(view: View, purpose: Purpose) {
        // Purposes that are not marked consent-not-essential get no switch, and the early return
        // means no listeners are wired for them.
        if (!purpose.isConsentNotEssential) {
            consentButton.visibility = View.GONE
            return
        }

        // Initialise the switch
        val consentSwitch: RMSwitch = view.findViewById(R.id.purpose_item_consent_switch)
        val statusTextView = view.findViewById<TextView>(R.id.purpose_consent_status)
        consentSwitch.setSwitchToggleCheckedColor(
            ContextCompat.getColor(consentSwitch.context, R.color.didomi_tv_neutrals)
        )
        consentSwitch.setSwitchToggleNotCheckedColor(
            ContextCompat.getColor(consentSwitch.context, R.color.didomi_tv_neutrals)
        )
        consentSwitch.setSwitchBkgNotCheckedColor(
            ContextCompat.getColor(consentSwitch.context, R.color.didomi_tv_background_c)
        )
        consentSwitch.setSwitchBkgCheckedColor(
            ContextCompat.getColor(consentSwitch.context, R.color.didomi_tv_primary_brand)
        )

        // selectedIconState uses 2 for on and 0 for off, so a null or 0 state starts the switch
        // unchecked.
        val currentSwitchState = model.selectedIconState.value
        consentSwitch.isChecked = (currentSwitchState != null && currentSwitchState == 2)
        statusTextView?.text = if (consentSwitch.isChecked) model.getConsentOnLabel() else model.getConsentOffLabel()

        // Handle toggle event
        consentSwitch.e RMSwitch@{ _, checked ->
            val selectedPurpose = model.selectedPurpose.value
            if (selectedPurpose != null) {
                if (checked) {
                    model.enablePurpose(selectedPurpose)
                    model.selectedIconState.value = 2
                } else {
                    model.disablePurpose(selectedPurpose)
                    model.selectedIconState.value = 0
                }
                // Publishing runs after each change, and only when a purpose is selected; the
                // status label below updates either way.
                model.apiEventsRepository.publish()
            }
            statusTextView?.text = if (checked) model.getConsentOnLabel() else model.getConsentOffLabel()
        }

        // Bind purpose/vendor text
        val titleTextView: TextView = view.findViewById(R.id.purpose_consent_title)
        titleTextView.text = model.getOptInLabel()

        // Focus turns the title and status text to the background_a colour, and the button_text
        // colour comes back when focus leaves.
        consentButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                titleTextView.setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.didomi_tv_background_a
                    )
                )
                statusTextView.setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.didomi_tv_background_a
                    )
                )
            } else {
                titleTextView.setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.didomi_tv_button_text
                    )
                )
                statusTextView.setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.didomi_tv_button_text
                    )
                )
            }
        }

        consentButton.setOnClickListener {
            // A click on the whole row is passed to the switch, so pressing the row acts like
            // pressing the switch.
            consentSwitch.callOnClick()
        }

        // Finalize
        consentButton.visibility = View.VISIBLE
    }

    private fun openAdditionalInfo() {
        val fragmentManager = requireActivity().supportFragmentManager
        fragmentManager.commit {
            // The four animations are enter, exit, pop-enter and pop-exit, so going back plays
            // fade_in and exit_to_right_alpha.
            setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.exit_to_right_alpha
            )
            replace(R.id.view_secondary_container, PurposeAdditionalInfoFragment())
            // Adding to the back stack lets Back remove the additional-info fragment and bring
            // this detail view back.
            addToBackStack("io.didomi.dialog.TV_PURPOSE_ADDITIONAL_INFO_FRAGMENT")
        }
    }

    private fun bindPurposeDescription(view: View) {
        val textView: TextView = view.findViewById(R.id.purpose_description)
        val purpose = model.selectedPurpose.value

        // A null purpose gives a null description, which also counts as blank, so
        // getPurposeDescription is only reached with a purpose that has text.
        if (purpose?.description.isNullOrBlank()) {
            textView.visibility = View.GONE
            return
        }

        textView.visibility = View.VISIBLE
        textView.text = model.getPurposeDescription(purpose)
    }

    private fun bindLegIntSection(view: View, purpose: Purpose) {
        // The section is hidden outside consent mode, for purposes without legitimate interest,
        // and while a special feature is selected.
        if (!model.isConsentMode() || !purpose.isLegitimateInterest || model.isSpecialFeatureSelected()) {
            legIntContainer.visibility = View.GONE
            return
        }

        val titleTextView: TextView = view.findViewById(R.id.purpose_leg_int_title)
        val statusTextView: TextView = view.findViewById(R.id.purpose_leg_int_subtitle)

        // The listener flips the box itself because the container forwards clicks with
        // callOnClick, which runs this listener without toggling the box.
        legIntCheckbox.setOnClickListener { legIntCheckbox.isChecked = !legIntCheckbox.isChecked

            val legIntSwitchState = legIntCheckbox.isChecked

            val selectedPurpose = model.selectedPurpose.value
            if (selectedPurpose != null) {
                // A checked box means an objection: the purpose is rejected and the state becomes
                // 0, while unchecking restores it and sets 2.
                if (legIntSwitchState) {
                    model.rejectLegIntPurpose(selectedPurpose)
                    model.selectedSwitchState.value = 0
                } else {
                    model.enableLegIntPurpose(selectedPurpose)
                    model.selectedSwitchState.value = 2
                }
                model.apiEventsRepository.publish()
            }

            // The status text is set after publishing and follows the new box state, whether or
            // not a purpose was selected.
            val status = if (legIntCheckbox.isChecked) {
                model.languagesHelper.getTranslatedTextOrNull("object_to_legitimate_interest_status_on")
            } else {
                model.languagesHelper.getTranslatedTextOrNull("object_to_legitimate_interest_status_off")
            }

            statusTextView.text = status
        }

        // Set the initial value
        legIntCheckbox.isChecked = model.userChoicesInfoProvider.objectedPurposes.contains(model.selectedPurpose.value)

        // The box starts checked when the selected purpose is in objectedPurposes. Setting
        // isChecked does not fire the click listener, so nothing is published here.
        statusTextView.text = if (legIntCheckbox.isChecked)
            model.languagesHelper.getTranslatedTextOrNull("object_to_legitimate_interest_status_on")
        else
            model.languagesHelper.getTranslatedTextOrNull("object_to_legitimate_interest_status_off")

        // Both the title and the status text use getTranslatedTextOrNull, so a missing key gives
        // null text.
        titleTextView.text = model.languagesHelper.getTranslatedTextOrNull("object_to_legitimate_interest")

        // Focus changes the checkbox tint and both texts together, and losing focus switches back
        // to the didomi_tv_checkbox tint.
        legIntContainer.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                legIntCheckbox.buttonTintList = ContextCompat.getColorStateList(
                    legIntCheckbox.context,
                    R.color.didomi_tv_background_a
                )
                titleTextView.setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.didomi_tv_background_a
                    )
                )
                statusTextView.setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.didomi_tv_background_a
                    )
                )
            } else {
                legIntCheckbox.buttonTintList = ContextCompat.getColorStateList(
                    legIntCheckbox.context,
                    R.color.didomi_tv_checkbox
                )
                titleTextView.setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.didomi_tv_button_text
                    )
                )
                statusTextView.setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.didomi_tv_button_text
                    )
                )
            }
        }
    }

    private fun bindLegInt(view: View) {
        legIntContainer = view.findViewById(R.id.purpose_leg_int)
        legIntCheckbox = view.findViewById(R.id.purpose_item_leg_int_switch)

        // Show the view first
        legIntContainer.visibility = View.VISIBLE

        // Bind current purpose value
        val purpose = model.selectedPurpose.value
        if (purpose != null) {
            bindLegIntSection(view, purpose)

            // Simulate a click to the switch
            legIntContainer.setOnClickListener {
                // Only attached when a purpose exists; a press on the container runs the checkbox
                // listener, which flips and publishes.
                legIntCheckbox.callOnClick()
            }
        } else {
            legIntContainer.visibility = View.GONE
        }
    }

    private fun bindReadMore(view: View) {
        val readMoreButton = view.findViewById<View>(R.id.button_read_more)
        val divider: View = view.findViewById(R.id.divider)

        // Hide "Read more" if there isn't a legal description
        if (model.getSelectedPurposeLegalDescription().isBlank()) {
            readMoreButton.visibility = View.GONE
            divider.visibility = View.GONE
            return
        } else {
            readMoreButton.visibility = View.VISIBLE
            divider.visibility = View.VISIBLE
        }

        // Bind translated text
        val readMoreTextView = view.findViewById<TextView>(R.id.text_view_read_more)
        readMoreTextView.text = model.languagesHelper.getTranslatedTextOrNull("read_more")

        val detailImageView = view.findViewById<ImageView>(R.id.image_view_detail)

        readMoreButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                readMoreTextView.setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.didomi_tv_background_a
                    )
                )
                // The detail arrow is only shown while the button has focus; INVISIBLE keeps its
                // space so the row does not shift.
                detailImageView.visibility = View.VISIBLE
            } else {
                readMoreTextView.setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.didomi_tv_button_text
                    )
                )
                detailImageView.visibility = View.INVISIBLE
            }
        }

        readMoreButton.setOnClickListener {
            openAdditionalInfo()
        }

        // Releasing D-pad right on the focused button also opens the extra info, and returning
        // true consumes that key-up.
        readMoreButton.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.action == KeyEvent.ACTION_UP) {
                openAdditionalInfo()
                true
            } else false
        }
    }

    private fun bindSettingsTitle(view: View) {
        val settingsTitleTextView = view.findViewById<TextView>(R.id.settings_title)

        // The heading is hidden only when both the consent row and the legitimate-interest
        // container are GONE.
        if (consentButton.visibility == View.GONE && legIntContainer.visibility == View.GONE) {
            settingsTitleTextView.visibility = View.GONE
        } else {
            settingsTitleTextView.visibility = View.VISIBLE
            settingsTitleTextView.text = model.languagesHelper.getTranslatedTextOrNull(
                "settings",
                TextCase.UPPER_CASE
            )
        }
    }

    private fun bindPurposeTitle(view: View) {
        val purposeTitleTextView = view.findViewById<TextView>(R.id.purpose_title)
        val purpose = model.selectedPurpose.value as Purpose

        // Bind data
        val purposeName = model.getPurposeName(purpose)
        // A blank name hides the title view rather than showing an empty line.
        if (purposeName.isBlank()) {
            purposeTitleTextView.visibility = View.GONE
        } else {
            purposeTitleTextView.visibility = View.VISIBLE
            purposeTitleTextView.text = purposeName
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Gets the model from the application's component, so the fragment uses whatever instance
        // that provider returns.
        val appComponent = DidomiApplication.getAppComponent() as AppComponentImpl
        model = appComponent.purposeDetailViewModelProvider.get()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tv_purpose_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Title, description and read-more can go in any order, but consent and legitimate
        // interest must come before the settings title.
        bindPurposeTitle(view)
        bindPurposeDescription(view)
        bindReadMore(view)
        bindConsentButton(view)
        bindLegInt(view)
        bindSettingsTitle(view)
    }
}
