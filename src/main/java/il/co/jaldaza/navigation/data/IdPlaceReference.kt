/*
 * Identifies a place by a type and id pair. Equality and hashing use both fields, so instances
 * with the same pair act as one key, and conversion returns the instance itself.
 */
package il.co.jaldaza.navigation.data

import kotlinx.serialization.Serializable

@Serializable
class IdPlaceReference(val refType: String, val refId: String) : IdPlaceReferenceLike, PlaceReference {
  override fun equals(other: Any?): Boolean {
    if (other is IdPlaceReference) {
      if (other.refType == this.refType && other.refId == this.refId) {
        return true
      }
    }
    return false
  }

  override fun hashCode(): Int {
    var result = refType.hashCode()
    result = 31 * result + refId.hashCode()
    return result
  }

  override fun toString(): String {
    return "IdPlaceReference(refType='$refType', refId='$refId')"
  }

  override fun toPlaceReference(): IdPlaceReference {
    return this
  }
}
