package il.co.jaldaza.kmp.reactive

/**
 * Marks an API whose definition and design are still pending.
 */
@MustBeDocumented
annotation class Alpha
