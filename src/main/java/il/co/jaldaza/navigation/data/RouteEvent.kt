/*
 * Sealed root for events that Route places along its points through PointedEvent.
 */
package il.co.jaldaza.navigation.data

sealed class RouteEvent
