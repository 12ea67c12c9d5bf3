/*
 * Subtype of DesirePlace that the visit helpers split into id or labeled-location references.
 */
package il.co.jaldaza.navigation.data

interface PlaceReference : DesirePlace
