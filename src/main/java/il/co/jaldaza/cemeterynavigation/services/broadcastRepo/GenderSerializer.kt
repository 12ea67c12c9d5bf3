/*
 * Converts Gender using its English name: toEnglishName for output, fromEnglishName for input.
 */
package il.co.jaldaza.cemeterynavigation.services.broadcastRepo

import il.co.jaldaza.cemeterynavigation.data.Gender

internal class GenderSerializer : StringSerializer<Gender>(
    serialName = "Gender",
    idToString = { it.toEnglishName() },
    stringToId = { Gender.fromEnglishName(it) },
)
