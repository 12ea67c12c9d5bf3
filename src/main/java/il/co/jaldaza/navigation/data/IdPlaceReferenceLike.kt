/*
 * Lets a type yield the IdPlaceReference that identifies its place.
 */
package il.co.jaldaza.navigation.data

interface IdPlaceReferenceLike {
  fun toPlaceReference(): IdPlaceReference
}
