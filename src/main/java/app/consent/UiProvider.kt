package app.consent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Whether the consent notice and the preference screens should be on screen; each closes itself when its flag
 * turns false.
 */
class UiProvider {
    private val noticeVisibility = MutableStateFlow(false)
    private val preferencesVisibility = MutableStateFlow(false)

    fun getNoticeVisibility(): Flow<Boolean> = noticeVisibility

    fun isNoticeVisible(): Boolean = noticeVisibility.value

    fun setNoticeVisible(visible: Boolean) {
        noticeVisibility.value = visible
    }

    fun visibilityFlow(): Flow<Boolean> = preferencesVisibility

    fun isPreferencesVisible(): Boolean = preferencesVisibility.value

    fun setPreferencesVisible(visible: Boolean) {
        preferencesVisibility.value = visible
    }
}
