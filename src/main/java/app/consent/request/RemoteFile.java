/*
 * Describes one remotely hosted file and how it is cached locally: the source URL, whether the
 * download must be valid JSON, the cache file name and its lifetime in seconds, an asset fallback
 * path, and flags for update timing. Most fields are fixed at construction, but updateTimeout,
 * isBlockUntilUpdated and localFilePath stay writable. CacheUpdateRunnable sets
 * isBlockUntilUpdated to true before asking RemoteFileCache to write the cache file. cacheDateKey
 * is derived from cacheFileName once, in the main constructor.
 */
package app.consent.request;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class RemoteFile {
    public final String remoteFileURL;

    public final boolean validateRemoteFileAsJSON;

    public final String cacheFileName;

    public final int cacheFileExpirationInSeconds;

    public final String fallbackFilePathInAssets;

    public final boolean isUpdateCacheImmediately;

    /**
     * These two fields are mutable and take part in equals and hashCode, so changing either one
     * changes the object's hash; keep that in mind before using a RemoteFile as a map or set key.
     */
    public long updateTimeout;
    public boolean isBlockUntilUpdated;

    public String localFilePath;

    /**
     * Built as a fixed prefix plus cacheFileName, so each cache file name gets its own key; a null
     * name yields the prefix followed by the text null.
     */
    public final String cacheDateKey;

    public RemoteFile(String remoteFileURL, boolean validateRemoteFileAsJSON, String cacheFileName, int cacheFileExpirationInSeconds, String fallbackFilePathInAssets, boolean isUpdateCacheImmediately, long updateTimeout, boolean isBlockUntilUpdated) {
        this.remoteFileURL = remoteFileURL;
        this.validateRemoteFileAsJSON = validateRemoteFileAsJSON;
        this.cacheFileName = cacheFileName;
        this.cacheFileExpirationInSeconds = cacheFileExpirationInSeconds;
        this.fallbackFilePathInAssets = fallbackFilePathInAssets;
        this.isUpdateCacheImmediately = isUpdateCacheImmediately;
        this.updateTimeout = updateTimeout;
        this.isBlockUntilUpdated = isBlockUntilUpdated;
        this.cacheDateKey = "Didomi_CacheDate_" + cacheFileName;
    }

    // Bits set in defaultsMask replace the matching argument with its default value
    public RemoteFile(String remoteFileURL, boolean validateRemoteFileAsJSON, String cacheFileName, int cacheFileExpirationInSeconds, String fallbackFilePathInAssets, boolean isUpdateCacheImmediately, long updateTimeout, boolean isBlockUntilUpdated, int defaultsMask) {
        // Bit 32 forces isUpdateCacheImmediately to true, bit 64 sets updateTimeout to 0, and bit
        // 128 sets isBlockUntilUpdated to false; other bits are ignored. For example, mask 96 (32
        // + 64) gives an immediate update with timeout 0 while keeping the isBlockUntilUpdated
        // value that was passed in.
        this(remoteFileURL, validateRemoteFileAsJSON, cacheFileName, cacheFileExpirationInSeconds, fallbackFilePathInAssets, (defaultsMask & 32) != 0 ? true : isUpdateCacheImmediately, (defaultsMask & 64) != 0 ? 0L : updateTimeout, (defaultsMask & 128) != 0 ? false : isBlockUntilUpdated);
    }

    /**
     * Returns false for null, empty or whitespace-only names, so "  " gives false;
     * hasRemoteFileURL below applies the same rule to the URL.
     */
    public final boolean hasCacheFileName() {
        String str = cacheFileName;
        return !(str == null || StringsKt.isBlank(str));
    }

    public final boolean hasRemoteFileURL() {
        String str = remoteFileURL;
        return !(str == null || StringsKt.isBlank(str));
    }

    /**
     * Compares the eight constructor arguments and leaves out localFilePath. cacheDateKey needs no
     * check, since it follows from cacheFileName.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RemoteFile)) {
            return false;
        }
        RemoteFile remoteFile = (RemoteFile) other;
        if (!Intrinsics.areEqual(remoteFileURL, remoteFile.remoteFileURL)) {
            return false;
        }
        if (validateRemoteFileAsJSON != remoteFile.validateRemoteFileAsJSON) {
            return false;
        }
        if (!Intrinsics.areEqual(cacheFileName, remoteFile.cacheFileName)) {
            return false;
        }
        if (cacheFileExpirationInSeconds != remoteFile.cacheFileExpirationInSeconds) {
            return false;
        }
        if (!Intrinsics.areEqual(fallbackFilePathInAssets, remoteFile.fallbackFilePathInAssets)) {
            return false;
        }
        if (isUpdateCacheImmediately != remoteFile.isUpdateCacheImmediately) {
            return false;
        }
        if (updateTimeout != remoteFile.updateTimeout) {
            return false;
        }
        if (isBlockUntilUpdated != remoteFile.isBlockUntilUpdated) {
            return false;
        }
        return true;
    }

    /**
     * Mixes the same eight fields as equals with the multiply-by-31 step: null strings count as 0,
     * booleans as 1 or 0, and updateTimeout goes through Long.hashCode.
     */
    @Override
    public int hashCode() {
        String url = remoteFileURL;
        int hash = (url == null ? 0 : url.hashCode()) * 31;
        int validateFlag = validateRemoteFileAsJSON ? 1 : 0;
        int hash2 = (hash + validateFlag) * 31;
        String fileName = cacheFileName;
        int hash3 = (((hash2 + (fileName == null ? 0 : fileName.hashCode())) * 31) + cacheFileExpirationInSeconds) * 31;
        String fallbackPath = fallbackFilePathInAssets;
        int hash4 = (hash3 + (fallbackPath != null ? fallbackPath.hashCode() : 0)) * 31;
        int updateFlag = isUpdateCacheImmediately ? 1 : 0;
        int hash5 = (((hash4 + updateFlag) * 31) + Long.hashCode(updateTimeout)) * 31;
        return hash5 + (isBlockUntilUpdated ? 1 : 0);
    }

    @Override
    public String toString() {
        String url = remoteFileURL;
        boolean validateAsJson = validateRemoteFileAsJSON;
        String fileName = cacheFileName;
        int expirationInSeconds = cacheFileExpirationInSeconds;
        String fallbackPath = fallbackFilePathInAssets;
        boolean updateImmediately = isUpdateCacheImmediately;
        long timeout = updateTimeout;
        boolean blockUntilUpdated = isBlockUntilUpdated;
        StringBuilder builder = new StringBuilder();
        builder.append("RemoteFile(remoteFileURL=");
        builder.append(url);
        builder.append(", validateRemoteFileAsJSON=");
        builder.append(validateAsJson);
        builder.append(", cacheFileName=");
        builder.append(fileName);
        builder.append(", cacheFileExpirationInSeconds=");
        builder.append(expirationInSeconds);
        builder.append(", fallbackFilePathInAssets=");
        builder.append(fallbackPath);
        builder.append(", isUpdateCacheImmediately=");
        builder.append(updateImmediately);
        builder.append(", updateTimeout=");
        builder.append(timeout);
        builder.append(", isBlockUntilUpdated=");
        builder.append(blockUntilUpdated);
        builder.append(")");
        return builder.toString();
    }
}
