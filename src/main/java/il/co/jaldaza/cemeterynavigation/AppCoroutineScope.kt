/*
 * App-wide coroutine scope on the main dispatcher that carries AppRetryableErrorReporter; its
 * SupervisorJob keeps a failed child from cancelling the others.
 */
package il.co.jaldaza.cemeterynavigation

import il.co.jaldaza.kmp.reactive.mainDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

val appCoroutineScope =
  CoroutineScope(
    SupervisorJob() +
        mainDispatcher() +
        AppRetryableErrorReporter()
  )
