/*
 * Label given to the user's location when it becomes a route origin.
 */
package il.co.jaldaza.cemeterynavigation.services.routes

val myLocationLabel = "MyLocation"
