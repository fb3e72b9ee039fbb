/*
 * Performs the cache write that CacheUpdateCallable schedules. run checks its object values, marks
 * the RemoteFile as blocking until updated, and then calls owner.writeCacheFile with the path, the
 * file and the timeout.
 */
package app.consent.request;

import kotlin.jvm.internal.Intrinsics;

public final class CacheUpdateRunnable implements Runnable {
    public final RemoteFile remoteFile;
    public final RemoteFileCache owner;
    public final String cacheFilePath;
    public final long updateTimeout;

    public CacheUpdateRunnable(RemoteFile remoteFile, RemoteFileCache owner, String cacheFilePath, long updateTimeout) {
        this.remoteFile = remoteFile;
        this.owner = owner;
        this.cacheFilePath = cacheFilePath;
        this.updateTimeout = updateTimeout;
    }

    @Override
    public final void run() {
        RemoteFile remoteFile = this.remoteFile;
        RemoteFileCache owner = this.owner;
        String cacheFilePath = this.cacheFilePath;
        long updateTimeout = this.updateTimeout;
        Intrinsics.checkNotNullParameter(remoteFile, "$remoteFile");
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(cacheFilePath, "$cacheFilePath");
        // The flag is set on the shared RemoteFile before the write, so every holder of that
        // object sees it, and the object's equals and hashCode results change too.
        remoteFile.isBlockUntilUpdated = true;
        owner.writeCacheFile(cacheFilePath, remoteFile, updateTimeout);
    }
}
