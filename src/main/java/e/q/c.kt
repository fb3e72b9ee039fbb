package e.q

import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * A [Closeable] [CoroutineScope] whose [close] method cancels its [coroutineContext].
 */
internal class c(
    override val coroutineContext: CoroutineContext
) : Closeable, CoroutineScope {
    /**
     * Cancels the context's Job, and with it every coroutine started in this scope.
     */
    override fun close() = coroutineContext.cancel()
}
