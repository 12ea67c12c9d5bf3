/*
 * Converts LocalDate to and from a JSON string, reading it back through LocalDate.parse.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.docserial.json.asSerializer
import il.co.jaldaza.docserial.json.stringJsonConverter
import il.co.jaldaza.kmp.time.LocalDate

import kotlinx.serialization.KSerializer

/**
 * Class delegation forwards every KSerializer member to the converter built when an instance is
 * constructed, which gives a no-argument class.
 */
class LocalDateSerializer : KSerializer<LocalDate> by stringJsonConverter({ LocalDate.parse(it) }).asSerializer("LocalDateSerializer")
