/*
 * Builds the cemetery JSON for a deceased record as one object holding the numeric id under "id"
 * and the name under "name".
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.docserial.json.jsonObjectOf
import kotlinx.serialization.json.JsonElement

internal object CemeteryGetter : (Deceased) -> JsonElement {
   /**
    * DeceasedCreator reads these same two keys back, so renaming either one breaks parsing.
    */
   override fun invoke(deceased: Deceased) = jsonObjectOf(
      Pair("id", deceased.cemeteryId.idLong),
      Pair("name", deceased.cemeteryName)
   )
}
