/*
 * Bridges reactive lifetimes to coroutines: toJob returns a Job that is cancelled when the
 * lifetime ends.
 */
package il.co.jaldaza.cemeterynavigation.services.navigation2.impl

import il.co.jaldaza.kmp.reactive.Lifetime
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal fun CoroutineScope.asLifetime(): Lifetime = Lifetime.forever

internal fun Lifetime.toJob(): Job {
    val job = CompletableDeferred<Unit>()
    doOnLifetimeEnd {
        job.cancel()
    }
    return job
}
