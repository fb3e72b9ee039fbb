/*
 * Runs off the caller's thread to fetch a vendor's disclosure JSON, parse it with the repository's
 * Gson, and store the result on the vendor. It then signals completion through vm.loaded.
 */
package app.vendor.disclosure

import app.consent.request.RemoteFile
import io.didomi.sdk.Log
import io.didomi.sdk.Vendor
import io.didomi.sdk.models.DeviceStorageDisclosures

internal class VendorDisclosureLoader(
    private val vm: BaseDisclosureViewModel,
    private val vendor: Vendor,
) : Runnable {
    override fun run() {
        val repo = vm.configurationRepository
        vendor.deviceStorageDisclosureUrl?.let { url ->
            val json = repo.remoteFilesHelper.loadContent(RemoteFile(url, true, null, 0, null, false, 0, false))
            val parsed = try {
                repo.gson.fromJson(json, DeviceStorageDisclosures::class.java)
            } catch (e: Exception) {
                Log.e("Error while loading vendor device storage disclosures : $e")
                null
            }
            // A failed parse or an invalid result stores null.
            vendor.updateDeviceStorageDisclosures(parsed?.takeIf { it.isValid })
        }
        // Posted in every case, even when the URL is absent or parsing failed.
        vm.loaded.postValue(true)
    }
}
