/*
 * Gives the app-wide coroutine scope the name mediaPlayerScope.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.appNavigationModel

import il.co.jaldaza.cemeterynavigation.appCoroutineScope
import kotlinx.coroutines.CoroutineScope

val mediaPlayerScope: CoroutineScope = appCoroutineScope
