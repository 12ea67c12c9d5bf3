/*
 * Tests a JSON converter declared with the builder DSL. Each property call ties a key to a getter
 * used when writing and to a value converter, and returns an accessor that creation reads when it
 * builds the object. propertyOrNull lets the key be absent.
 */
package il.co.jaldaza.docserial.json

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ObjectJsonConverterTest {
    private data class Grave(val name: String, val row: Int, val note: String?)

    private val converter = objectJsonConverter<Grave> {
        val name = property("name", { name }, PrimitiveConverters.string)
        val row = property("row", { row }, PrimitiveConverters.int)
        val note = propertyOrNull("note", { note }, PrimitiveConverters.string)
        creation { Grave(name(), row(), note()) }
    }

    private fun parse(text: String) = converter.parseJson(parseJson(text).scope)

    @Test
    fun parsesADocumentAndWritesItBack() {
        val grave = parse("""{"name": "Levi", "row": 4, "extra": true}""")
        assertEquals(Grave("Levi", 4, null), grave)
        // The unknown "extra" key is dropped, and the null note is not written.
        assertEquals(parseJson("""{"name": "Levi", "row": 4}"""), converter.toJson(grave))
    }

    @Test
    fun malformedPropertyFailsWithItsPath() {
        val error = assertThrows(KotlinxParsingException::class.java) { parse("""{"name": "Levi", "row": "four"}""") }
        // Reading "four" as an int fails; the exception names the path ./row and keeps the number
        // error as its cause.
        assertEquals(true, error.message!!.startsWith("Parsing failed on ./row."))
        assertEquals(NumberFormatException::class.java, error.cause!!.javaClass)
    }
}
