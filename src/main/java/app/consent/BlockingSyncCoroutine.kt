/*
 * Wraps one sync request and hands it to the repository's suspending sync when sync is called.
 */
package app.consent

import app.useragent.sync.params.SyncRequest2

internal class BlockingSyncCoroutine
constructor(
    private val repository: UserSyncRepository,
    private val request: SyncRequest2
) {
    suspend fun sync() {
        repository.doSync(request)
    }
}
