/*
 * Try and uiTry wrap an action's value in Success or its throwable in Failure; the mapResult
 * overloads transform only a Success and pass Loading and Failure through.
 */
package il.co.jaldaza.mobile.utils.fetch

/**
 * Shared instances: Loading() and Success(Unit) return these rather than allocating.
 */
private val LoadingInstance = Loading(null)
private val UnitSuccess = Success<Unit>(Unit)

fun Loading(): Loading = LoadingInstance

/**
 * Passing null as the marker selects the class constructor, not this function.
 */
fun Loading(info: Any?): Loading = Loading(info, null)

fun Success(unit: Unit): Success<Unit> = UnitSuccess

@JvmName("Try")
inline fun <T> Try(action: () -> T): Try<T> = try {
    Success(action())
} catch (e: Throwable) {
    newFailureOrThrow(e)
}

inline fun <T> uiTry(action: () -> T): Try<T> = try {
    Success(action())
} catch (e: Throwable) {
    newFailureOrThrowUI(e)
}

/**
 * Wraps as newFailureOrThrow does, then prints e and a stack trace whose cause is e.
 */
fun newFailureOrThrowUI(e: Throwable): Failure =
        newFailureOrThrow(e).also {
            println("Try: Error on uiTry: $e")
            UiTryException(e).printStackTrace()
        }

/**
 * isCaughtByTry is true for every throwable, so each e becomes a Failure.
 */
fun newFailureOrThrow(e: Throwable): Failure =
        if (isCaughtByTry(e)) Failure(e)
        else throw e

inline fun <T> Try<T>.orElse(alternative: (Throwable) -> T): T {
    return when (this) {
        is Success -> result
        is Failure -> alternative(error)
    }
}

inline fun <T, R> Fetch<T>.mapResult(transform: (T) -> R): Fetch<R> = when (this) {
    is Success -> Success(transform(result))
    is Loading -> this
    is Failure -> this
}

inline fun <T, R> Try<T>.mapResult(transform: (T) -> R): Try<R> = when (this) {
    is Success -> Success(transform(result))
    is Failure -> this
}

inline fun <T, R> Success<T>.mapResult(transform: (T) -> R): Success<R> =
        Success(transform(result))

fun isCaughtByTry(e: Throwable): Boolean = true
