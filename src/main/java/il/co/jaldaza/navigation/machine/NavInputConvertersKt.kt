package il.co.jaldaza.navigation.machine

import il.co.jaldaza.docserial.json.JsonConverter
import il.co.jaldaza.docserial.json.JsonReader
import il.co.jaldaza.docserial.parse.ElementParseScope
import il.co.jaldaza.navigation.machine.internal.navInputConverter1
import il.co.jaldaza.navigation.machine.internal.navInputSerializer4

import java.util.NoSuchElementException

import kotlinx.serialization.json.JsonElement

/**
 * Version written by toJson; bump it together with a new entry in navInputConverters.
 */
const val NavInputVersion: Int = 4

private val navInputConverters = mapOf<Int, JsonReader<ExtendedNavInput>>(
    1 to navInputConverter1,
    NavInputVersion to navInputSerializer4
)

/**
 * getValue fails at class load if the current version has no converter, rather than on first use.
 */
private val currentConverter: JsonConverter<ExtendedNavInput> =
    navInputConverters.getValue(NavInputVersion) as JsonConverter<ExtendedNavInput>

/**
 * The cast yields null instead of throwing when the converter is not a reader, so that case gets
 * the same NoSuchElementException as an unknown version.
 */
@Suppress("UNCHECKED_CAST")
fun navInputReader(version: Int): JsonReader<ExtendedNavInput> =
    navInputConverters[version] as? JsonReader<ExtendedNavInput>
        ?: throw NoSuchElementException("No NavInput reader of version $version")

fun ExtendedNavInput.toJson(): JsonElement = currentConverter.toJson(this)

/**
 * Parsing always uses the current version; older data must go through navInputReader.
 */
fun ElementParseScope.asNavInput(): ExtendedNavInput = currentConverter.parseJson(this)
