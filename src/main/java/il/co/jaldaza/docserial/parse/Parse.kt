/*
 * Wraps parsing blocks so that any throwable goes to the current scope's failParsing, which lets
 * each nesting level report the failure.
 */
package il.co.jaldaza.docserial.parse

inline fun <R> ElementParseScope.list(block: ElementParseScope.(Int) -> R): List<R> {
    return try {
        arrayParseScopes.mapIndexed { i, component ->
            try {
                component.block(i)
            } catch (t: Throwable) {
                // An item's failure goes first through that item's failParsing. Its throw is then
                // caught by the outer handler and passed to the array's failParsing.
                component.failParsing(t)
            }
        }
    } catch (t: Throwable) {
        failParsing(t)
    }
}

inline fun <R> ElementParseScope.withObjectParseScope(block: ObjectParseScope.() -> R): R {
    return try {
        objectParseScope.block()
    } catch (t: Throwable) {
        failParsing(t)
    }
}

inline fun <R> objectParsingFunction(crossinline block: ObjectParseScope.() -> R):
        (ElementParseScope) -> R {
    // Builds a reusable function instead of running the block at once. The block needs crossinline
    // because it runs inside this lambda.
    return { c -> try { c.objectParseScope.block() } catch (t: Throwable) { c.failParsing(t) } }
}

inline fun <R> ElementParseScope.parse(block: ElementParseScope.() -> R): R {
    return try {
        block()
    } catch (t: Throwable) {
        failParsing(t)
    }
}
