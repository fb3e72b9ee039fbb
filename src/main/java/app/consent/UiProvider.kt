package app.consent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Whether the consent notice should be on screen; the notice closes itself when this turns false.
 */
class UiProvider {
    private val noticeVisibility = MutableStateFlow(false)

    fun getNoticeVisibility(): Flow<Boolean> = noticeVisibility

    fun isNoticeVisible(): Boolean = noticeVisibility.value

    fun setNoticeVisible(visible: Boolean) {
        noticeVisibility.value = visible
    }
}
