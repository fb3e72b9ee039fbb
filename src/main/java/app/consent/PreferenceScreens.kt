package app.consent

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.bridemex.radars_uk_free.R
import io.didomi.sdk.Log
import io.didomi.sdk.purpose.common.model.PurposeCategory

private const val VENDORS_TAG = "io.didomi.dialog.VENDORS"

/**
 * Opens the preference screens over the activity (Didomi.showPreferences). "vendors" opens the vendors dialog,
 * whose vendor pages go into the activity's view_secondary_container (added over its content when missing). Any
 * other view opens the purposes sheet: a category holding every purpose, with the choices loaded from the stored
 * consent. Saving the sheet stores the choices and hides the preferences and the notice; closing or cancelling it
 * drops them.
 */
internal fun showPreferenceScreens(activity: FragmentActivity, view: String) {
    val component = ServiceLocator.getComponent()
    component.uiProviderProvider.get().setPreferencesVisible(true)
    if (view == "vendors") {
        if (activity.findViewById<View>(R.id.view_secondary_container) == null) {
            val container = FrameLayout(activity).apply { id = R.id.view_secondary_container }
            activity.addContentView(container, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        TvVendorsDialog().show(activity.supportFragmentManager, VENDORS_TAG)
        return
    }
    val model = component.consentModelProvider.get()
    model.loadConsentToken()
    model.trackPurposesShown()
    val language = model.languagesHelper.getLanguageCode()
    val children = model.getSortedPurposes().map { purpose ->
        PurposeCategory("", purpose.id, emptyMap(), emptyMap(), emptyList())
    }
    val category = PurposeCategory(
        "purposes", "",
        mapOf(language to model.languagesHelper.translate("preferences_title")),
        mapOf(language to model.getPreferencesMessage()),
        children
    )
    model.selectedPositionState.value = null
    val sheet = CategoryDetailFragment.newInstance(activity.supportFragmentManager, category)
    // The sheet's save button publishes the category's state here.
    model.selectedPositionState.observe(sheet) { state ->
        if (state == null) return@observe
        try {
            model.savePreferences()
        } catch (e: Exception) {
            Log.e("Unable to save the consent choices", e)
        }
        model.hidePreferences()
        model.hideNotice()
    }
}
