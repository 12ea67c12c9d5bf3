/*
 * DSL marker that keeps nested builder scopes from implicitly using outer receivers.
 */
package il.co.jaldaza.cemeterynavigation.servicelocator

@DslMarker
annotation class ServiceLocatorDsl
