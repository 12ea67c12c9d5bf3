/*
 * Both helpers test isPresent before reading, so a stored null counts as present and reaches the
 * caller.
 */
package il.co.jaldaza.mobile.utils

internal inline fun <T> Option<T>.getOrElse(alternative: () -> T): T =
        if (isPresent) {
            @Suppress("UNCHECKED_CAST")
            getOrThrow() as T
        } else alternative()

internal inline fun <T, R> Option<T>.map(transform: (value: T) -> R): Option<R> =
        if (isPresent)
            Option.of(transform(@Suppress("UNCHECKED_CAST") (getOrThrow() as T)))
        else Option.empty<R>()
