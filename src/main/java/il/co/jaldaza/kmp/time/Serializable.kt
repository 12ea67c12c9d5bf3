package il.co.jaldaza.kmp.time

/**
 * Maps the common Serializable onto Java serialization on the JVM.
 */
actual interface Serializable : java.io.Serializable
