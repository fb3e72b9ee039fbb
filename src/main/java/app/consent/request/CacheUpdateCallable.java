/*
 * Defers a cache refresh. call checks that its three object values are non-null. It then wraps all
 * four values, including the update timeout, in a CacheUpdateRunnable and hands that to
 * TaskRunner.post instead of writing the cache itself. The fields are captured at construction and
 * passed through unchanged.
 */
package app.consent.request;

import app.consent.TaskRunner;

import io.didomi.sdk.functionalinterfaces.DidomiCallable;

import kotlin.jvm.internal.Intrinsics;

public final class CacheUpdateCallable implements DidomiCallable {
    public final RemoteFile remoteFile;
    public final RemoteFileCache owner;
    public final String cacheFilePath;
    public final long updateTimeout;

    public CacheUpdateCallable(RemoteFile remoteFile, RemoteFileCache owner, String cacheFilePath, long updateTimeout) {
        this.remoteFile = remoteFile;
        this.owner = owner;
        this.cacheFilePath = cacheFilePath;
        this.updateTimeout = updateTimeout;
    }

    @Override
    public final void call() {
        RemoteFile remoteFile = this.remoteFile;
        RemoteFileCache owner = this.owner;
        String cacheFilePath = this.cacheFilePath;
        long updateTimeout = this.updateTimeout;
        // A null value fails here, before anything is posted; the long timeout needs no check.
        Intrinsics.checkNotNullParameter(remoteFile, "$remoteFile");
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(cacheFilePath, "$cacheFilePath");
        TaskRunner taskRunner = TaskRunner.instance;
        TaskRunner.post(new CacheUpdateRunnable(remoteFile, owner, cacheFilePath, updateTimeout));
    }
}
