/*
 * One link in a chain of names that path() walks upward.
 */
package il.co.jaldaza.mapdata

internal interface Parent {
    val name: Any
    val parent: Parent?
}
