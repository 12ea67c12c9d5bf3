/*
 * Reads a PlaceReference from JSON by asking the parse scope for a desire place, and refuses to
 * write one.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRepo

import il.co.jaldaza.docserial.json.JsonConverter
import il.co.jaldaza.docserial.parse.ElementParseScope
import il.co.jaldaza.navigation.data.PlaceReference
import il.co.jaldaza.navigation.data.asDesirePlace
import kotlinx.serialization.json.JsonElement

internal class PlaceReferenceJsonConverter : JsonConverter<PlaceReference> {
    // Place references are only read, never written back
    override fun toJson(value: PlaceReference): JsonElement {
        throw UnsupportedOperationException("toJson")
    }

    override fun parseJson(scope: ElementParseScope): PlaceReference {
        // The cast throws ClassCastException if asDesirePlace returns something that is not a
        // PlaceReference.
        return scope.asDesirePlace() as PlaceReference
    }
}
