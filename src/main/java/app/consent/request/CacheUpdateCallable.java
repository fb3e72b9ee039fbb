package app.consent.request;

import app.consent.TaskRunner;

import io.didomi.sdk.functionalinterfaces.DidomiCallable;

import j.k0.d.u;

/**
 * Does no file work itself. Each call hands a new CacheUpdateRunnable with the same arguments to
 * TaskRunner, so the write happens whenever TaskRunner runs it.
 */
public final class CacheUpdateCallable implements DidomiCallable {
    public final RemoteFile remoteFile;
    public final RemoteFileLoader owner;
    public final String cacheFilePath;
    public final long updateTimeout;

    public CacheUpdateCallable(RemoteFile remoteFile, RemoteFileLoader owner, String cacheFilePath, long updateTimeout) {
        this.remoteFile = remoteFile;
        this.owner = owner;
        this.cacheFilePath = cacheFilePath;
        this.updateTimeout = updateTimeout;
    }

    @Override
    public final void call() {
        RemoteFile remoteFile = this.remoteFile;
        RemoteFileLoader owner = this.owner;
        String cacheFilePath = this.cacheFilePath;
        long updateTimeout = this.updateTimeout;
        u.e(remoteFile, "$remoteFile");
        u.e(owner, "this$0");
        u.e(cacheFilePath, "$cacheFilePath");
        TaskRunner taskRunner = TaskRunner.instance;
        // Calling this twice posts two separate writes for the same file.
        TaskRunner.post(new CacheUpdateRunnable(remoteFile, owner, cacheFilePath, updateTimeout));
    }
}
