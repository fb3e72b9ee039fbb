package app.consent

import androidx.fragment.app.DialogFragment
import kotlinx.coroutines.Job

/**
 * Keeps a preference sheet on screen only while the preferences are shown: between subscribe (onResume) and
 * unsubscribe (onPause) the sheet is dismissed once they are hidden (Didomi.hidePreferences).
 */
class ConsentSubscription {
    private var job: Job? = null

    fun subscribe(fragment: DialogFragment, uiProvider: UiProvider) {
        job?.cancel()
        job = observeInFragment(fragment, uiProvider.visibilityFlow()) { isVisible ->
            if (!isVisible) fragment.dismiss()
        }
    }

    fun unsubscribe() {
        job?.cancel()
        job = null
    }
}
