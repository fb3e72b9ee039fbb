/*
 * Shows the TV consent notice as a non-cancelable dialog whose texts, labels and logo come from a
 * LogoViewModel taken from the service locator component in onCreate. onCreateView inflates the
 * layout, starts logo loading and wires each button, and onViewCreated then observes the model's
 * logo LiveData to show either a bitmap or a drawable resource. Between onResume and onPause the
 * fragment watches the UI provider's notice visibility and dismisses itself when it turns false.
 * Buttons forward to the model (accept all, refuse all, tracking), open the preferences screen, or
 * ask the host activity to open the privacy policy.
 */
package app.consent

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.widget.AutoSizeableTextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.viewModelScope
import app.consent.ConfigurationData.Notice.DenyOptions.DenyButton
import app.tv.notice.LogoUpdateCoroutine
import app.tv.notice.LogoViewModel
import com.bridemex.radars_uk_free.R
import io.didomi.sdk.Didomi
import io.didomi.sdk.events.NoticeClickPrivacyPolicyEvent
import io.didomi.sdk.events.NoticeClickViewVendorsEvent
import io.didomi.sdk.exceptions.DidomiNotReadyException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ConsentNoticeFragment : DialogFragment() {

    /**
     * Both are set in onCreate and must be ready before onCreateView, which reads model.
     */
    lateinit var uiProvider: UiProvider
    lateinit var model: LogoViewModel
    /**
     * Holds the visibility observer, which is started in each onResume and cancelled in onPause.
     */
    private var dismissJob: Job? = null
    /**
     * View references are set in onCreateView and nulled in onDestroyView; the logo setters use
     * safe calls, so late updates do nothing.
     */
    private var logoView: ImageView? = null
    private var agreeButton: Button? = null

    /**
     * The listeners are built once per fragment instance and reused if the view is recreated.
     */
    private val onAgreeClick: View.OnClickListener = View.OnClickListener { onAgreeClicked(view=it) }

    private val onDisagreeClick: View.OnClickListener = View.OnClickListener { onDisagreeClicked(view=it) }

    private val onLearnMoreClick: View.OnClickListener = View.OnClickListener { onLearnMoreClicked(view=it) }

    private val onPrivacyClick: View.OnClickListener = View.OnClickListener { onPrivacyClicked(view=it) }

    private val onPartnersClick: View.OnClickListener = View.OnClickListener { onPartnersClicked(view=it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast assumes the located component is a DidomiComponent; any other type throws
        // ClassCastException.
        val component = ServiceLocator.getComponent() as DidomiComponent

        // Initialize the view model
        this.model = component.getLogoViewModel()

        // Get the UiProvider
        val provider = component.uiProviderProvider.get()
        this.uiProvider = provider
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Create the dialog with the TV theme
        return Dialog(requireContext(), R.style.Theme_Didomi_TVDialog).apply {
            // Back presses and outside taps cannot close the notice, so it closes through dismiss
            // calls.
            this@ConsentNoticeFragment.isCancelable = false
            setCanceledOnTouchOutside(false)
            // Transparent window background
            window?.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), 0, 0, 0, 0))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_tv_consent_notice, container, false)

        // Initialize logoView
        logoView = view.findViewById(R.id.app_logo)

        // Load the logo.
        val logoUrl = model.configurationRepository.appConfig.app.logoUrl
        // A blank logo URL falls back to the configured drawable id, which is published only when
        // positive. A non-blank URL is loaded by LogoUpdateCoroutine in the view model scope, not
        // the view's.
        if (logoUrl.isBlank()) {
            // No logo URL: use the logo resource if there is one
            val logoID = model.getLogoSettings().logoResourceId
            if (logoID > 0) {
                model.logoSize.value = logoID
            }
        } else {
            model.viewModelScope.launch {
                LogoUpdateCoroutine(model, logoUrl).update()
            }
        }

        // Disagree is set up before agree and the others, but initial focus goes to the select
        // button.
        setupSelectButton(view)
        setupDisagreeButton(view)
        setupAgreeButton(view)
        setupLearnMoreButton(view)
        setupContentText(view)
        setupPrivacyButton(view)
        setupPartnersButton(view)

        return view
    }

    override fun onResume() {
        super.onResume()
        // A false visibility value dismisses the dialog, which also notifies the activity and
        // marks the notice dismissed.
        dismissJob = observeInFragment(this, this.uiProvider.getNoticeVisibility()) { isVisible ->
            if (!isVisible) {
                dismiss()
            }
        }
    }

    override fun onPause() {
        // Cancel the coroutine job in case it's running.
        dismissJob?.cancel()
        super.onPause()
    }

    /**
     * The activity hears of the dismissal before the repository flag is set and the dialog closes;
     * the safe cast makes that step a no-op outside ConsentActivity.
     */
    override fun dismiss() {
        (activity as? ConsentActivity)?.onDismissed()

        // Mark the notice as dismissed
        this.model.uiStateRepository.noticeDismissed = true

        super.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observe logo updates
        this.model.logoBitmap.observe(viewLifecycleOwner) { bitmap: Bitmap? ->
            this.showLogo(bitmap)
        }
        // Both observers target the same ImageView, so whichever of the bitmap or the resource id
        // arrives last is shown.
        this.model.logoSize.observe(viewLifecycleOwner) { resourceId: Int? ->
            this.showLogoResource(resourceId)
        }
    }

    /**
     * Observers are removed before super, while viewLifecycleOwner can still be read.
     */
    override fun onDestroyView() {
        // Disconnect the reference on the model to avoid memory leaks
        model.logoBitmap.removeObservers(viewLifecycleOwner)
        model.logoSize.removeObservers(viewLifecycleOwner)

        // Clear views to avoid memory leaks
        logoView = null
        agreeButton = null
        super.onDestroyView()
    }

    /**
     * A null bitmap hides the logo rather than clearing the image.
     */
    private fun showLogo(bitmap: Bitmap?) {
        if (bitmap == null) {
            logoView?.visibility = View.GONE
        } else {
            logoView?.setImageBitmap(bitmap)
            logoView?.visibility = View.VISIBLE
        }
    }


    private fun showLogoResource(@DrawableRes resID: Int?) {
        if (resID == null) {
            logoView?.visibility = View.GONE
        } else {
            logoView?.setImageResource(resID)
            logoView?.visibility = View.VISIBLE
        }
    }

    private fun setupSelectButton(view: View) {
        // Get TV-specific views for controls
        val buttonSelect = view.findViewById<Button>(R.id.button_select)

        // Setup select button
        buttonSelect?.apply {
            // For API 26+ set this button that will get focus by default
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                isFocusedByDefault = true

            // Focus is requested after layout through post; on API 26+ the button is also marked
            // as the default focus.
            post {
                // Set focus on the button
                requestButtonFocus(this)
            }

            text = model.languagesHelper.translate(
                key = "select_colon"
            )

            setOnFocusChangeListener { v, hasFocus ->
                setFocusState(v, hasFocus)
            }
        }
    }

    /**
     * Once a button loses focus it becomes non-focusable and disabled, so it cannot regain focus;
     * gaining focus changes nothing.
     */
    private fun setFocusState(v: View, hasFocus: Boolean) {
        // Keep only the first button focusable
        if (!hasFocus) {
            v.isFocusable = false
            v.isEnabled = false
        }
    }

    private fun requestButtonFocus(button: Button) {
        button.requestFocus()
    }

    private fun setupContentText(view: View) {
        view.findViewById<TextView>(R.id.text_view_content)?.apply {
            // Reserves 300 sp of height for the other controls: with scaledDensity 2 and a 1080 px
            // screen, the 600 px padding leaves a maxHeight of 480 px.
            val padding = (300 * resources.displayMetrics.scaledDensity).toInt()
            maxHeight = resources.displayMetrics.heightPixels - padding
            text = formatText(normalizeContent(model.getContentText()).trim())

            // Uniform auto-size from 3 to 14 sp in 1 sp steps; below API 27 it applies only when
            // the view implements AutoSizeableTextView, and otherwise the text keeps its fixed
            // size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setAutoSizeTextTypeUniformWithConfiguration(3, 14, 1, TypedValue.COMPLEX_UNIT_SP)
            } else {
                if (this is AutoSizeableTextView) {
                    (this as AutoSizeableTextView).setAutoSizeTextTypeUniformWithConfiguration(3, 14, 1, TypedValue.COMPLEX_UNIT_SP)
                }
            }
        }
    }

    private fun setupAgreeButton(view: View) {
        // Get TV-specific views for controls
        agreeButton = view.findViewById<Button>(R.id.button_agree)

        // Setup agree button
        agreeButton?.apply {
            // agreeButton is kept as a field and is cleared in onDestroyView.
            text = model.getAgreeLabel()
            setOnClickListener(onAgreeClick)
        }
    }

    private fun onAgreeClicked(view: View) {
        model.acceptAll()
    }

    private fun setupDisagreeButton(view: View) {
        // Get TV-specific views for controls
        val disagreeButton = view.findViewById<Button>(R.id.button_disagree)

        // Setup disagree button based on config
        if (model.denyButtonState.value != DenyButton.NONE) {
            disagreeButton?.apply {
                visibility = View.VISIBLE
                setOnClickListener(onDisagreeClick)
                text = model.getDenyLabel(false)
            }
        } else {
            disagreeButton?.visibility = View.GONE
        }
    }

    private fun onDisagreeClicked(view: View) {
        model.refuseAll()
    }

    private fun setupLearnMoreButton(view: View) {
        // Get TV-specific views for controls
        val buttonLearnMore = view.findViewById<Button>(R.id.button_learn_more)

        // Setup Learn More button
        buttonLearnMore?.apply {
            setOnClickListener(onLearnMoreClick)
            text = model.getLearnMoreLabel(false)
        }
    }

    private fun onLearnMoreClicked(view: View) {
        // Tracking runs first, then the preferences screen opens; a DidomiNotReadyException is
        // printed and swallowed, so the click then does nothing visible.
        model.trackLearnMore()

        try {
            Didomi.getInstance().showPreferences(activity)
        } catch (e: DidomiNotReadyException) {
            e.printStackTrace()
        }
    }

    private fun setupPartnersButton(view: View) {
        val buttonPartners = view.findViewById<Button>(R.id.button_partners)

        buttonPartners?.apply {
            setOnClickListener(onPartnersClick)
            // The label comes from the notice's viewOurPartners config, with our_partners_title as
            // the translation key.
            text = model.languagesHelper.translateWithMacros(
                config = model.configurationRepository.appConfig.notice.content.viewOurPartners,
                key = "our_partners_title"
            )
        }
    }

    private fun onPartnersClicked(view: View) {
        model.trackEvent(NoticeClickViewVendorsEvent())

        try {
            // Same flow as learn more, but it opens the preferences on the vendors view.
            Didomi.getInstance().showPreferences(activity, "vendors")
        } catch (e: DidomiNotReadyException) {
            e.printStackTrace()
        }
    }

    private fun setupPrivacyButton(view: View) {
        val buttonPrivacy = view.findViewById<Button>(R.id.button_privacy)

        buttonPrivacy?.apply {
            setOnClickListener(onPrivacyClick)
            // Uses the base language helper and base configuration repository, unlike the partners
            // button.
            text = model.baseLanguagesHelper.translateWithMacros(
                config = model.baseConfigurationRepository.appConfig.notice.content.privacyPolicy,
                key = "our_privacy_policy"
            )
        }
    }

    private fun onPrivacyClicked(view: View) {
        // The event is tracked, then opening the policy is left to the activity; outside
        // ConsentActivity nothing opens.
        model.trackEvent(NoticeClickPrivacyPolicyEvent())
        (activity as? ConsentActivity)?.openPrivacyPolicy()
    }
}
