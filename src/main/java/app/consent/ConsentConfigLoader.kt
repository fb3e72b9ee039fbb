/*
 * Loads and caches the three configuration objects the consent code reads: the app configuration,
 * the master config and the vendor list. The app configuration comes through RemoteFileCache from
 * a caller URL, a built default URL or only a local path. The master config is parsed from an
 * asset file, and the vendor list is downloaded for the TCF version asked for. Each load method
 * returns its cached value once set, and the appConfig, masterConfig and vendorList getters throw
 * IllegalStateException until the matching load has run. loadVendorList reads appConfig and
 * masterConfig, so loadAppConfig and loadMasterConfig must run before it.
 */
package app.consent

import android.content.Context
import app.consent.ConsentUtils.hasId
import app.consent.request.RemoteFile
import app.consent.request.RemoteFileCache
import com.google.gson.Gson
import io.didomi.sdk.DidomiInitializeParameters
import io.didomi.sdk.Log

internal class ConsentConfigLoader(
    val remoteFilesHelper: RemoteFileCache,
    private val contextHelper: ContextHelper,
    parameters: DidomiInitializeParameters
) {

    companion object {
        private const val DEFAULT_CONFIG_CACHE_NAME = "didomi_config_cache.json"
        private const val DEFAULT_CONFIG_MAX_AGE = 3600
        private const val DEFAULT_VENDORS_LIST_CACHE_NAME = "didomi_iab_config.json"
        private const val DEFAULT_VENDORS_LIST_CACHE_NAME_V2 = "didomi_iab_config_v2.json"
        private const val DEFAULT_VENDORS_LIST_MAX_AGE = 60 * 60 * 24 * 7 // Seven days
    }

    private val apiKey: String = parameters.apiKey
    val gson = Gson()
    /**
     * These sources are fixed once in init; on TV devices they are forced so that loadAppConfig
     * always takes the default remote URL branch.
     */
    private var localConfigPath: String?
    private var remoteConfigUrl: String?
    private var disableRemoteConfig: Boolean?
    private val noticeId: String?

    // Flag to indicate if the default remote configuration is being used
    private var usingDefaultConfig = false

    // Configuration cache
    private var appConfiguration: ConfigurationData? = null
    /**
     * Filled by loadVendorList and loadMasterConfig and never cleared in this class, so later
     * calls reuse the first successfully parsed object.
     */
    private var vendorListConfig: VendorList? = null
    private var masterConfiguration: MasterConfig? = null

    init {
        // On TV a caller-supplied local path, remote URL or disable flag is ignored, with a
        // warning if any was set, which leaves the default remote console URL as the only source.
        if (contextHelper.isTvDevice) {
            // TV devices: only use remote console config
            if (parameters.localConfigurationPath != null ||
                parameters.remoteConfigurationUrl != null ||
                parameters.disableDidomiRemoteConfig) {
                Log.w("TV device detected: Only remote console configuration is allowed")
            }
            // Ensure only remote console config is used
            localConfigPath = null
            remoteConfigUrl = null
            disableRemoteConfig = false
        } else {
            // Mobile devices keep their original configuration
            localConfigPath = parameters.localConfigurationPath ?: "didomi_config.json"
            remoteConfigUrl = parameters.remoteConfigurationUrl
            disableRemoteConfig = parameters.disableDidomiRemoteConfig
        }
        // TV and mobile read separate notice ids; a non-blank one switches the default config URL
        // to target that notice.
        noticeId = if (contextHelper.isTvDevice) {
            parameters.tvNoticeId
        } else {
            parameters.noticeId
        }
    }

    /**
     * Both checks read the loaded app configuration, so they throw IllegalStateException if
     * loadAppConfig has not run; they only test whether the iab vendor ids contain 1 or 2.
     */
    fun isConsentEnabled(): Boolean = appConfig.app.vendors.iab.hasId(1)

    fun isLegIntEnabled(): Boolean = appConfig.app.vendors.iab.hasId(2)

    val vendorList: VendorList
        get() = vendorListConfig ?: throw IllegalStateException("Configuration was not loaded")

    val masterConfig: MasterConfig
        get() = masterConfiguration ?: throw IllegalStateException("Configuration was not loaded")

    val appConfig: ConfigurationData
        get() = appConfiguration ?: throw IllegalStateException("Configuration was not loaded")

    fun loadMasterConfig(context: Context, userAgreementV2Enabled: Boolean): MasterConfig {
        // A cached master config is returned on repeat calls, so userAgreementV2Enabled only
        // matters on the first call.
        masterConfiguration?.let { return it }

        // Return the master config, load it from local config file
        return (if (userAgreementV2Enabled) {
            // Both branches parse the same asset and differ only in the target class; the result
            // is stored for the masterConfig getter.
            gson.fromJson(readAssetFile(context, "didomi_master_config.json"), SdkConfigurationTcfV2::class.java)
        } else {
            gson.fromJson(readAssetFile(context, "didomi_master_config.json"), SdkConfiguration::class.java)
        }).also { masterConfiguration = it }
    }

    fun loadVendorList(tcfV2: Boolean): VendorList {
        // A cached list skips the download but still runs through the normalization loop below.
        val vendorList: VendorList = vendorListConfig ?: run {
            val vendorListFile = if (tcfV2) "didomi_iab_config_v2" else "didomi_iab_config"
            // isRequireUpdatedGVL drops the local fallback file name (localFileName becomes null);
            // the timeout is read in seconds and converted, e.g. 5 s becomes 5000 ms.
            val isLocalFirst = appConfig.app.vendors.iab.isRequireUpdatedGVL
            val timeOutSec = appConfig.app.vendors.iab.updateGVLTimeout
            val timeoutMs = timeOutSec * 1000

            val localFileName = if (isLocalFirst) {
                null
            } else {
                when(tcfV2) {
                    true -> DEFAULT_VENDORS_LIST_CACHE_NAME_V2
                    else -> DEFAULT_VENDORS_LIST_CACHE_NAME
                }
            }

            // The cache flag is set only when no wait is allowed (timeout 0) and the local
            // fallback is dropped.
            val useCache = (timeoutMs == 0 && isLocalFirst)
            // The URL is baseUrl followed by tcf/v2/vendor-list.json or tcf/v1/vendor-list.json,
            // with a max age of 604800 seconds (seven days).
            val remoteFile = RemoteFile(
                "${contextHelper.baseUrl}tcf/${if (tcfV2) "v2" else "v1"}/vendor-list.json",
                true,
                vendorListFile,
                DEFAULT_VENDORS_LIST_MAX_AGE,
                localFileName,
                false,
                timeoutMs.toLong(),
                useCache
            )
            val vendorListJson = remoteFilesHelper.loadContent(remoteFile)
            // A null result is fatal: it is logged and thrown as a plain Exception, and
            // vendorListConfig stays unset, so the next call tries again.
            if (vendorListJson == null) {
                Log.e("Unable to download the IAB vendors list")
                throw Exception("Unable to download the IAB vendors list")
            }
            if (tcfV2) {
                gson.fromJson(vendorListJson, VendorListData::class.java)
            } else {
                gson.fromJson(vendorListJson, VendorListV1::class.java)
            }
        }

        // The cached version is reset to 0 and then raised to the highest vendor id seen; e.g. ids
        // 8, 755 and 12 leave 755. A non-numeric id makes toInt throw NumberFormatException.
        vendorList.setCachedVersion(0)

        // Loop through all vendors, normalize their purpose ids and keep the highest vendor id
        vendorList.getVendors().values.forEach {
            // Every vendor gets namespace iab and has its purpose id lists rewritten by
            // normalizeIds against masterConfig, which throws if loadMasterConfig has not run;
            // flexible purposes are handled only on the v2 path.
            it.namespace = "iab"
            it.purposeIds = normalizeIds (masterConfig, it.purposeIds)
            it.legIntPurposeIds = normalizeIds (masterConfig, it.legIntPurposeIds)
            if (tcfV2) {
                it.flexiblePurposeIds = normalizeIds(masterConfig, it.flexiblePurposeIds)
            }
            val vendorVersion = it.id.toInt()
            if (vendorVersion > vendorList.getCachedVersion()) {
                vendorList.setCachedVersion(vendorVersion)
            }
        }

        // Stored only after the loop, so an exception during normalization leaves vendorListConfig
        // as it was.
        vendorListConfig = vendorList
        return vendorList
    }

    /**
     * Loads and returns the AppConfiguration data from the configured paths.
     *
     * @return the loaded configuration
     */
    fun loadAppConfig(): ConfigurationData {
        // Only the first successful load builds a RemoteFile; later calls return the cached
        // object.
        val cachedConfig = appConfiguration
        if (cachedConfig == null) {
            // Reset here so that only the default-URL branch marks the result as default.
            usingDefaultConfig = false
            val remoteUrl = remoteConfigUrl
            // Branch order: an explicit remote URL wins; otherwise the default URL is built when
            // disableRemoteConfig is exactly false; any other value leaves only the local path,
            // with a null URL.
            val remoteFile: RemoteFile = if (remoteUrl != null) {
                // Use provided URL
                RemoteFile(
                    remoteUrl,
                    true,
                    DEFAULT_CONFIG_CACHE_NAME,
                    DEFAULT_CONFIG_MAX_AGE,
                    localConfigPath,
                    false,
                    0,
                    false
                )
            } else if (disableRemoteConfig == false) {
                // Using remote config
                usingDefaultConfig = true
                val appName = contextHelper.appInfo.name
                // Example: noticeId abc gives target_type=notice&target=abc, while a null or blank
                // id uses the context target instead.
                val target = if (!noticeId.isNullOrBlank()) {
                    "target_type=notice&target=$noticeId"
                } else {
                    "target=${contextHelper.target}"
                }
                // The default URL carries the api key in its path and the app name, os, SDK
                // version and target as query parameters.
                val url = "${contextHelper.baseUrl}$apiKey/didomi_config.json?platform=$appName" +
                    "&os=android&version=1.54.0&" + target
                RemoteFile(
                    url,
                    true,
                    DEFAULT_CONFIG_CACHE_NAME,
                    DEFAULT_CONFIG_MAX_AGE,
                    localConfigPath,
                    false,
                    0,
                    false
                )
            } else {
                RemoteFile(null, false, DEFAULT_CONFIG_CACHE_NAME, DEFAULT_CONFIG_MAX_AGE, localConfigPath, false, 0, false)
            }

            // A null result is logged and thrown, and appConfiguration stays null, so a later call
            // rebuilds the RemoteFile and retries.
            val appConfigJson = remoteFilesHelper.loadContent(remoteFile)
            if (appConfigJson == null) {
                Log.e("Unable to load the app configuration")
                throw Exception("Unable to load the app configuration")
            }
            val appConfiguration: ConfigurationData =
                gson.fromJson(appConfigJson, ConfigurationData::class.java)
            // The default-config flag is copied onto the iab settings so it travels with the
            // configuration object.
            appConfiguration.app.vendors.iab.usingDefaultConfig = usingDefaultConfig
            this.appConfiguration = appConfiguration
            return appConfiguration
        }

        // Re-applies the flag from the last fresh load, which is the value the cached object was
        // built with.
        cachedConfig.app.vendors.iab.usingDefaultConfig = usingDefaultConfig
        return cachedConfig
    }
}
