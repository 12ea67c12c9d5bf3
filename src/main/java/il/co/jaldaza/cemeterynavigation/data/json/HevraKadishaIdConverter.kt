/*
 * Maps HevraKadishaId to a JSON primitive and back, so that hevraKadishaSchema stores the id as a
 * plain value.
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.HevraKadishaId
import il.co.jaldaza.docserial.json.JsonConverter
import il.co.jaldaza.docserial.parse.ElementParseScope
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

// Serializes a HevraKadishaId as its numeric id value.
internal object HevraKadishaIdConverter : JsonConverter<HevraKadishaId> {

	/**
	 * Only idValue is written, so parsing rebuilds the id from that value.
	 */
	override fun toJson(value: HevraKadishaId): JsonElement {
		return JsonPrimitive(value.idValue)
	}

	/**
	 * The element is read as a Long, so JSON 42 becomes HevraKadishaId(42).
	 */
	override fun parseJson(scope: ElementParseScope): HevraKadishaId {
		return HevraKadishaId(scope.asLong())
	}
}
