/*
 * A compile-time flag, set to false, exposed under the JVM class name ApplicationKt.
 */
@file:JvmName("ApplicationKt")

package il.co.jaldaza.cemeterynavigation.ui

internal const val LOG_TRACKER = false
