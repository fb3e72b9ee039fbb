package app.consent

import app.useragent.sync.params.SyncRequest2
import kotlinx.coroutines.CoroutineScope

// Coroutine body that runs the repository sync for a request
internal class NonBlockingSyncCoroutine(private val appRepo: UserSyncRepository, private val request: SyncRequest2): suspend (CoroutineScope) -> Unit {
    /**
     * The scope is unused. Any exception from doSync reaches the caller.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        appRepo.doSync(request)
    }
}
