/*
 * Marks an external event whose action runs without any Context.
 */
package il.co.jaldaza.cemeterynavigation.externalEvent

/**
 * External action that is invoked without a Context.
 */
fun interface ExternalAction : ExternalEvent {
    fun invoke()
}
