/*
 * Converts a navigation log entry into a JSON object.
 */
@file:JvmName("NavLogEntryKt")

package il.co.jaldaza.cemeterynavigation.impl.navigation2.log

import il.co.jaldaza.docserial.json.jsonObjectOf
import il.co.jaldaza.navigation.machine.toJson

import kotlinx.serialization.json.JsonObject

/**
 * The time is stored as its toString text and the input as its own JSON form, under the keys time
 * and input.
 */
fun NavLogEntry.toJson(): JsonObject {
    return jsonObjectOf(
        "time" to this.time.toString(),
        "input" to this.input.toJson()
    )
}
