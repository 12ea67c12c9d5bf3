/*
 * Builds a KSerializer that writes each T as a single JSON string, delegating to
 * stringJsonConverter with the two given conversion functions and serialName.
 */
package il.co.jaldaza.cemeterynavigation.services.broadcastRepo

import il.co.jaldaza.docserial.json.asSerializer
import il.co.jaldaza.docserial.json.stringJsonConverter
import kotlinx.serialization.KSerializer

internal abstract class StringSerializer<T>(
    serialName: String,
    idToString: (T) -> String,
    stringToId: (String) -> T,
): KSerializer<T> by stringJsonConverter(
    parse = stringToId,
    toString = idToString,
).asSerializer(
    serialName,
)
