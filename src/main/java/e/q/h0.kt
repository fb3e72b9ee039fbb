@file:JvmName("h0")

package e.q

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

private const val JOB_KEY = "androidx.lifecycle.ViewModelCoroutineScope.JOB_KEY"

/**
 * [CoroutineScope] stored as a tag on this view model and created on first use.
 *
 * This scope is bound to
 * [Dispatchers.Main][kotlinx.coroutines.Dispatchers.Main] (immediate)
 */
val g0.viewModelScope: CoroutineScope
    get() {
        val scope: CoroutineScope? = this.a(JOB_KEY)
        if (scope != null) {
            return scope
        }
        // SupervisorJob keeps one failing child from cancelling its siblings; Main.immediate skips
        // re-dispatch when already on the main thread.
        return this.c(
            JOB_KEY,
            e.q.c(SupervisorJob() + Dispatchers.Main.immediate)
        )
    }
