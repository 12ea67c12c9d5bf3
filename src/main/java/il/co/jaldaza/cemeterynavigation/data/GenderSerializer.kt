/*
 * Converts Gender to and from a JSON string: hebrewName when writing, fromHebrewLetter when
 * reading, named "Gender".
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.docserial.json.asSerializer
import il.co.jaldaza.docserial.json.stringJsonConverter
import kotlinx.serialization.KSerializer

internal class GenderSerializer : KSerializer<Gender> by stringJsonConverter(
    parse = Gender.Companion::fromHebrewLetter,
    toString = Gender::hebrewName
).asSerializer("Gender")
