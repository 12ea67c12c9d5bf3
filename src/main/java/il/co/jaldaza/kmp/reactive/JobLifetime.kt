/*
 * A lifetime tied to a coroutine Job: end actions run when the job completes, and registering
 * after completion throws.
 */
package il.co.jaldaza.kmp.reactive

import kotlinx.coroutines.Job

class JobLifetime(val job: Job) : Lifetime {
    override fun doOnLifetimeEnd(action: () -> Unit) {
        if (job.isCompleted) throwLifetimeEndException()
        job.invokeOnCompletion { action() }
    }

    override fun toString(): String = "lifetime of $job"
}
