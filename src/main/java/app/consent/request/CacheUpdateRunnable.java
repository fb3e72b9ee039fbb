package app.consent.request;

import j.k0.d.u;

/**
 * Deferred cache write that CacheUpdateCallable posts to TaskRunner.
 */
public final class CacheUpdateRunnable implements Runnable {
    public final RemoteFile remoteFile;
    public final RemoteFileLoader owner;
    public final String cacheFilePath;
    public final long updateTimeout;

    public CacheUpdateRunnable(RemoteFile remoteFile, RemoteFileLoader owner, String cacheFilePath, long updateTimeout) {
        this.remoteFile = remoteFile;
        this.owner = owner;
        this.cacheFilePath = cacheFilePath;
        this.updateTimeout = updateTimeout;
    }

    @Override
    public final void run() {
        RemoteFile remoteFile = this.remoteFile;
        RemoteFileLoader owner = this.owner;
        String cacheFilePath = this.cacheFilePath;
        long updateTimeout = this.updateTimeout;
        u.e(remoteFile, "$remoteFile");
        u.e(owner, "this$0");
        u.e(cacheFilePath, "$cacheFilePath");
        // The flag is set on the shared RemoteFile before the write, so the owner sees it during
        // writeCacheFile. It stays true afterwards, which also changes that RemoteFile's equals
        // and hashCode.
        remoteFile.isBlockUntilUpdated = true;
        owner.writeCacheFile(cacheFilePath, remoteFile, updateTimeout);
    }
}
