/*
 * Requires every implementing type to expose a single id property.
 */
package il.co.jaldaza.cemeterynavigation.data

interface Entity {
    val id: Id
}
