/*
 * Returns the first flow element that passes a predicate, or null when none does, and stops
 * collecting early through an exit scope.
 */
package il.co.jaldaza.mobile.utils.flow

import il.co.jaldaza.kmp.reactive.funTruePredicate
import il.co.jaldaza.mobile.utils.createExitScope
import il.co.jaldaza.mobile.utils.endExitScope

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect

suspend fun <T> Flow<T>.firstOrNull(predicate: (T) -> Boolean): T? {
    val exitScope = createExitScope<T?>()
    try {
        collect {
            if (predicate(it)) {
                exitScope.exit(it)
            }
        }
        exitScope.exit(null)
    } catch (e: Throwable) {
        // The try block never finishes normally, because exit must return Nothing for this
        // function to compile, so every outcome comes here and endExitScope turns it into the
        // result.
        return exitScope.endExitScope(e)
    }
}

suspend fun <T> Flow<T>.firstOrNull(): T? = firstOrNull(funTruePredicate)
