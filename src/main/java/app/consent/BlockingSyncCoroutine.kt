package app.consent

import app.consent.sync.api.request.SyncRequest2

class BlockingSyncCoroutine
constructor(
    private val repository: UserSyncRepository,
    private val request: SyncRequest2
) {
    // Runs the request given at construction through doSync and suspends until doSync returns.
    suspend fun sync() {
        repository.doSync(request)
    }
}
