package il.co.jaldaza.kmp.reactive

/**
 * The depth of the delivery running now; null outside one.
 */
internal var globalCurrentDeep: LaunchingDeep? = null
