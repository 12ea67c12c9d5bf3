/*
 * Writes navigation inputs to JSON with toJson, parses the text back with asNavInput and compares
 * them by equality. It also checks that the name field holds the input's type and that the version
 * 1 reader accepts a bare name.
 */
package il.co.jaldaza.navigation.machine

import il.co.jaldaza.docserial.json.parseJson
import il.co.jaldaza.docserial.json.scope
import il.co.jaldaza.navigation.data.SignalLocation
import org.junit.Assert.assertEquals
import org.junit.Test

class NavInputJsonTest {
    /**
     * Goes through text, so reading depends only on the serialized form.
     */
    private fun ExtendedNavInput.roundTrip() = parseJson(toJson().toString()).scope.asNavInput()

    @Test
    fun inputsAreWrittenUnderTheirNameAndReadBack() {
        val signal = EventNewSignal(SignalLocation(32.0, 35.0, 10.0, 4.0))
        assertEquals("EventNewSignal", parseJson(signal.toJson().toString()).scope.objectParseScope.property("name").asString())
        assertEquals(signal, signal.roundTrip())
        assertEquals(ActionStop(), ActionStop().roundTrip())
    }

    @Test
    fun inputsStoredInVersion1AreReadByItsReader() {
        assertEquals(ActionStop(), navInputReader(1).parseJson(parseJson("""{"name":"ActionStop"}""").scope))
    }
}
