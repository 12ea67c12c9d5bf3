package il.co.jaldaza.kmp.reactive

/**
 * Must be set before first read, or access throws.
 */
private lateinit var globalCurrentDeep: LaunchingDeep
