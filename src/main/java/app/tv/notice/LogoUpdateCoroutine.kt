/*
 * Loads the logo at logoUrl through the view model's loader and sets logoBitmap on success; on
 * error it logs and sets logoSize to the SDK's logoResourceId, but only when that id is positive.
 */
package app.tv.notice

import app.consent.LogoUrlLoader
import io.didomi.sdk.Didomi
import io.didomi.sdk.Log

internal class LogoUpdateCoroutine(private val vm: LogoViewModel, private val logoUrl: String) {
    suspend fun update() {
        val result = vm.logoUrlLoader.load(LogoUrlLoader.Request(logoUrl))
        if (result.error != null) {
            Log.e("Error loading logo from $logoUrl")
            val logoResourceId = Didomi.getInstance().logoResourceId
            if (logoResourceId > 0) vm.logoSize.value = logoResourceId
        } else vm.logoBitmap.value = result.data()
    }
}
