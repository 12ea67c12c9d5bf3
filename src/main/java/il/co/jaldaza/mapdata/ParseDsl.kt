/*
 * Marks parse scopes so nested blocks cannot implicitly call outer receivers.
 */
package il.co.jaldaza.mapdata

@DslMarker
annotation class ParseDsl
