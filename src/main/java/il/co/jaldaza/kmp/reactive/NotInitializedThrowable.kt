/*
 * A Throwable created with no message and no cause.
 */
package il.co.jaldaza.kmp.reactive

class NotInitializedThrowable : Throwable(null, null)
