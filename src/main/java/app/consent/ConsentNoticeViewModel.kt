/*
 * Turns the notice's configuration into labels, and its button taps into consent changes. The
 * texts are read from appConfig.notice again on each call; denyButtonState is the exception,
 * computed once when the model is built. Each button tap first dispatches its notice event on the
 * EventBus. It then applies the consent flags through ConsentStateManager with the source "click",
 * and then hides the notice.
 */
package app.consent

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.apievents.ApiEventsRepository
import app.consent.ConfigurationData.Notice.DenyOptions.DenyButton
import app.events.EventBus
import io.didomi.sdk.Didomi
import io.didomi.sdk.events.Event
import io.didomi.sdk.events.NoticeClickAgreeEvent
import io.didomi.sdk.events.NoticeClickDisagreeEvent
import io.didomi.sdk.events.NoticeClickMoreInfoEvent
import io.didomi.sdk.exceptions.DidomiNotReadyException

/**
 * The consent notice: its texts, and what its buttons do. Agree enables every purpose and vendor, disagree disables
 * them (legitimate interest too when the notice says so); either saves the choice and hides the notice.
 */
internal open class ConsentNoticeViewModel(
    private val apiEventsRepository: ApiEventsRepository,
    val baseConfigurationRepository: ConsentConfigLoader,
    private val consentRepository: ConsentStateManager,
    private val eventsRepository: EventBus,
    val baseLanguagesHelper: LocalizedTextManager,
    private val resourcesHelper: LocaleConfigurator
) : ViewModel() {

    class LogoSettings(val logoResourceId: Int)

    private val notice get() = baseConfigurationRepository.appConfig.notice

    /**
     * How the disagree button shows: as a primary or secondary button, or not at all.
     */
    val denyButtonState = MutableLiveData<DenyButton>(
        DenyButton.values().firstOrNull { it.value == notice.denyOptions.button } ?: DenyButton.NONE
    )

    /**
     * The logo id is read from the Didomi singleton on each call rather than kept by the model.
     */
    fun getLogoSettings() = LogoSettings(Didomi.getInstance().logoResourceId)

    fun getAgreeLabel(): String = baseLanguagesHelper.translateWithMacros(notice.content.dismiss, "agree_and_close")

    /**
     * asLink picks the text key: true uses continue_without_agreeing and false uses decline.
     * getLearnMoreLabel picks learn_more or manage_my_choices the same way.
     */
    fun getDenyLabel(asLink: Boolean): String =
        baseLanguagesHelper.translateWithMacros(notice.content.deny, if (asLink) "continue_without_agreeing" else "decline")

    fun getLearnMoreLabel(asLink: Boolean): String =
        baseLanguagesHelper.translateWithMacros(notice.content.learnMore, if (asLink) "learn_more" else "manage_my_choices")

    fun getContentText(): String = baseLanguagesHelper.translateWithMacros(notice.content.notice, "notice_text")

    fun acceptAll() {
        trackEvent(NoticeClickAgreeEvent())
        consentRepository.applyConsentFlags(true, true, true, true, "click", apiEventsRepository, eventsRepository)
        hideNotice()
    }

    fun refuseAll() {
        trackEvent(NoticeClickDisagreeEvent())
        // When the notice's deny applies to legitimate interest, keep is false and all four flags
        // are false. Otherwise the second and fourth flags stay true and only consent is refused.
        val keepLegitimateInterest = !notice.isDenyAppliesToLI
        consentRepository.applyConsentFlags(false, keepLegitimateInterest, false, keepLegitimateInterest, "click", apiEventsRepository, eventsRepository)
        hideNotice()
    }

    fun trackLearnMore() = trackEvent(NoticeClickMoreInfoEvent())

    fun trackEvent(event: Event) = eventsRepository.dispatchEvent(event)

    private fun hideNotice() {
        // A DidomiNotReadyException is only printed, so the consent already applied stays in place
        // and the tap does not fail.
        try {
            Didomi.getInstance().hideNotice()
        } catch (e: DidomiNotReadyException) {
            e.printStackTrace()
        }
    }
}
