/*
 * Helpers that run parse blocks inside a scope and send any throwable to that scope's failParsing,
 * so each failure is reported by the innermost scope that caught it.
 */
package il.co.jaldaza.mapdata

inline fun <R> ElementParseScope.parse(block: ElementParseScope.() -> R): R {
    try {
        return block()
    } catch (t: Throwable) {
        failParsing(t)
    }
}

inline fun <R> ElementParseScope.asArray(block: ElementParseScope.(Int) -> R): List<R> {
    try {
        return arrayParseScopes.mapIndexed { i, v ->

            /* sending the failParsing call to 'v', so we
             * will get the index of the failing array-element
             * in the error message.
             */
            try {
                block(v, i)
            } catch (t: Throwable) {
                v.failParsing(t)
            }
        }
    } catch (t: Throwable) {
        // Errors from reading arrayParseScopes, or rethrown by an element's failParsing, end up in
        // this array's scope.
        failParsing(t)
    }
}

inline fun <R> ElementParseScope.asObject(block: ObjectParseScope.() -> R): R {
    try {
        return objectParseScope.block()
    } catch (t: Throwable) {
        failParsing(t)
    }
}

/**
 * crossinline because block is called from the returned lambda, where non-local returns are not
 * allowed.
 */
inline fun <R> objectParsingFunction(crossinline block: ObjectParseScope.() -> R): (ElementParseScope) -> R {
    return {
        try {
            it.objectParseScope.block()
        } catch (t: Throwable) {
            it.failParsing(t)
        }
    }
}
