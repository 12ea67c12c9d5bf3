/*
 * Sentinel that Option stores for empty, told apart from null by identity.
 */
package il.co.jaldaza.mobile.utils

internal object NO_VALUE
