@file:JvmName("m_2")

package e.q

import androidx.lifecycle.LifecycleCoroutineScopeImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

val h_2.coroutineScope: i_2
    get() {
        // Retry until a scope is stored; only the instance that wins the swap is registered
        while (true) {
            val existing = a_8.get() as LifecycleCoroutineScopeImpl?
            if (existing != null) {
                return existing
            }
            val newScope = LifecycleCoroutineScopeImpl(this, SupervisorJob() +
                    Dispatchers.Main.immediate)
            // Fails when another thread stored a scope first; the loop then returns that one.
            if (a_8.compareAndSet(null, newScope)) {
                // Registered only after winning the swap, so a discarded scope is never
                // registered.
                newScope.register()
                return newScope
            }
        }
    }
