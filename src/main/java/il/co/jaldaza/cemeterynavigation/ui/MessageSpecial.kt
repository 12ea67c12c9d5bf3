/*
 * Marks a special message action whose one case opens location settings.
 */
package il.co.jaldaza.cemeterynavigation.ui

sealed class MessageSpecial {
    object OpenLocationSettings: MessageSpecial()
}
