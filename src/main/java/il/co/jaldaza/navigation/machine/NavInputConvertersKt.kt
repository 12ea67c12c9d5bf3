/*
 * Converts navigation inputs to and from JSON by format version. Writing and direct parsing always
 * use version 4, while navInputReader also gives access to the version 1 reader for older data.
 */
package il.co.jaldaza.navigation.machine

import il.co.jaldaza.docserial.json.JsonConverter
import il.co.jaldaza.docserial.json.JsonReader
import il.co.jaldaza.docserial.parse.ElementParseScope
import il.co.jaldaza.navigation.machine.internal.navInputConverter1
import il.co.jaldaza.navigation.machine.internal.navInputSerializer4

import java.util.NoSuchElementException

import kotlinx.serialization.json.JsonElement

const val NavInputVersion: Int = 4

/**
 * Versions 2 and 3 have no entry, so navInputReader(2) throws.
 */
private val navInputConverters = mapOf<Int, JsonReader<ExtendedNavInput>>(
    1 to navInputConverter1,
    NavInputVersion to navInputSerializer4
)

/**
 * The cast fails when the class loads if the version 4 entry cannot also write JSON.
 */
private val currentConverter: JsonConverter<ExtendedNavInput> =
    navInputConverters.getValue(NavInputVersion) as JsonConverter<ExtendedNavInput>

/**
 * An unknown version throws NoSuchElementException.
 */
fun navInputReader(version: Int): JsonReader<ExtendedNavInput> =
    navInputConverters[version]
        ?: throw NoSuchElementException("No NavInput reader of version $version")

fun ExtendedNavInput.toJson(): JsonElement = currentConverter.toJson(this)

/**
 * Parses only the current format; older data needs navInputReader.
 */
fun ElementParseScope.asNavInput(): ExtendedNavInput = currentConverter.parseJson(this)
