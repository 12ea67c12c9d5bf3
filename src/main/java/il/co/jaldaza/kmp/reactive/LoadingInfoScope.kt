/*
 * A coroutine scope that also accepts loading info reports of any type.
 */
package il.co.jaldaza.kmp.reactive

import kotlinx.coroutines.CoroutineScope

interface LoadingInfoScope : CoroutineScope {
    fun loadingInfo(info: Any?)
}
