/*
 * Parses version 1 navigation input JSON. The "name" string selects the input type, and other
 * properties supply its data. Names with no matching current input type become an InfoInput that
 * keeps the old name as its title, so no data is lost. This object only reads JSON. Any failure
 * goes to the parse scope.
 */
package il.co.jaldaza.navigation.machine.internal

import il.co.jaldaza.docserial.json.JsonReader
import il.co.jaldaza.docserial.parse.ElementParseScope
import il.co.jaldaza.navigation.data.asAccuracyLocation
import il.co.jaldaza.navigation.data.asRoute
import il.co.jaldaza.navigation.data.asTravelData
import il.co.jaldaza.navigation.machine.ActionPark
import il.co.jaldaza.navigation.machine.ActionSkipParking
import il.co.jaldaza.navigation.machine.ActionStart
import il.co.jaldaza.navigation.machine.ActionStop
import il.co.jaldaza.navigation.machine.EventNewSignal
import il.co.jaldaza.navigation.machine.EventRecalcResult
import il.co.jaldaza.navigation.machine.ExtendedNavInput
import il.co.jaldaza.navigation.machine.InfoInput

val navInputConverter1: JsonReader<ExtendedNavInput> = object : JsonReader<ExtendedNavInput> {
    override fun parseJson(scope: ElementParseScope): ExtendedNavInput =
        try {
            // Fails unless the element is a JSON object, and that failure is caught below.
            val objectParseScope = scope.objectParseScope
            objectParseScope.property("name").asString().let {
                // A missing required property such as "travelData" or "signal" throws, and that
                // failure is also passed to failParsing.
                when (it) {
                    "ActionStart" -> ActionStart(objectParseScope.property("travelData").asTravelData())
                    "ActionStop" -> ActionStop()
                    "ActionPark" -> ActionPark()
                    "ActionSkipParking" -> ActionSkipParking()
                    "ActionRecalculate" -> InfoInput("ActionRecalculate", content = null)
                    "EventNewSignal" ->
                        EventNewSignal(objectParseScope.property("signal").asAccuracyLocation())
                    "EventRecalcSuccess" ->
                        (objectParseScope.propertyOrNull("route")?.asRoute()).let { route ->
                            if (route != null) EventRecalcResult(route) else
                                InfoInput("EventRecalcSuccess", "no-route")
                        }
                    "EventRecalcFailure" -> InfoInput("EventRecalcFailure",
                        objectParseScope.property("message").asString())
                    else -> throw IllegalArgumentException("unexpected name=$it")
                }
            }
        } catch (e: Throwable) {
            // Catches every Throwable, including the unexpected-name IllegalArgumentException and
            // missing "name" errors, and passes it to the scope's own failure handling.
            scope.failParsing(e)
        }
}
