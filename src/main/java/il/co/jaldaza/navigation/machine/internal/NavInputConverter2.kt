/*
 * Defines the JSON converter for every ExtendedNavInput subtype and dispatches between them by a
 * type name stored under the "name" key. The subtypeName lambda turns an instance into a string,
 * and that string must match a key in subtypeConverters, which supplies the converter for that
 * subtype. Subtypes with a payload use objectJsonConverter with one named property. Subtypes
 * without a payload write an empty object and rebuild a new instance on parse. InfoInput passes
 * its own JSON object through unchanged.
 */
package il.co.jaldaza.navigation.machine.internal

import il.co.jaldaza.docserial.json.JsonConverter
import il.co.jaldaza.docserial.json.asJsonObject
import il.co.jaldaza.docserial.json.discriminatorJsonConverter
import il.co.jaldaza.docserial.json.jsonObjectOf
import il.co.jaldaza.docserial.json.objectJsonConverter
import il.co.jaldaza.docserial.json.property
import il.co.jaldaza.docserial.parse.ElementParseScope
import il.co.jaldaza.navigation.data.AccuracyLocation
import il.co.jaldaza.navigation.data.Route
import il.co.jaldaza.navigation.data.TravelData
import il.co.jaldaza.navigation.data.asAccuracyLocation
import il.co.jaldaza.navigation.data.asRoute
import il.co.jaldaza.navigation.data.asTravelData
import il.co.jaldaza.navigation.data.toJson
import il.co.jaldaza.navigation.machine.ActionArrive
import il.co.jaldaza.navigation.machine.ActionExitBuilding
import il.co.jaldaza.navigation.machine.ActionPark
import il.co.jaldaza.navigation.machine.ActionSkipParking
import il.co.jaldaza.navigation.machine.ActionStart
import il.co.jaldaza.navigation.machine.ActionStop
import il.co.jaldaza.navigation.machine.EventNewSignal
import il.co.jaldaza.navigation.machine.EventRecalcResult
import il.co.jaldaza.navigation.machine.ExtendedNavInput
import il.co.jaldaza.navigation.machine.InfoInput

import kotlinx.serialization.json.JsonElement

/**
 * The strings returned by subtypeName and the keys of subtypeConverters form one shared
 * vocabulary; renaming either side alone breaks the round trip for that subtype.
 */
internal val navInputSerializer4: JsonConverter<ExtendedNavInput> =
    discriminatorJsonConverter(
        jsonName = "name"
        ,
        subtypeName = { inputNavInput ->
            @Suppress("UNUSED") when (inputNavInput) {
                is ActionStart -> "ActionStart"
                is ActionStop -> "ActionStop"
                is ActionPark -> "ActionPark"
                is ActionSkipParking -> "ActionSkipParking"
                is EventNewSignal -> "EventNewSignal"
                is EventRecalcResult -> "EventRecalcResult"
                is ActionExitBuilding -> "ActionExitBuilding"
                is ActionArrive -> "ActionArrive"
                is InfoInput -> "Info"
            }
        },
        subtypeConverters = mapOf(
            "ActionStart" to objectJsonConverter<ActionStart> {
                // The property is written and read under the key "travelData". Its getter reads
                // the field from the ActionStart being serialized, and the nested converter is
                // built from TravelData's toJson and asTravelData.
                val travelData = property(
                    "travelData",
                    get = { travelData },
                    converter = JsonConverter<TravelData>(TravelData::toJson, ElementParseScope::asTravelData)
                )
                // On parse, travelData() yields the value read for the declared property, so the
                // instance is built only after that property has been parsed.
                creation { ActionStart(travelData()) }
            },
            "ActionStop" to object : JsonConverter<Any?> {
                // Casting to the concrete type means a mismatched instance fails with
                // ClassCastException rather than producing JSON for the wrong subtype.
                @Suppress("UNUSED_PARAMETER")
                override fun toJson(instance: Any?): JsonElement =
                    (instance as ActionStop).run {
                        // There are no fields to write, so the body is an empty object and the
                        // discriminator alone identifies this input.
                        jsonObjectOf(
                        )
                    }

                // The scope is ignored, so any extra keys in the incoming object are dropped and a
                // fresh ActionStop is returned.
                @Suppress("UNUSED_PARAMETER")
                override fun parseJson(scope: ElementParseScope): Any =
                    ActionStop()
            }
            ,
            "ActionPark" to object : JsonConverter<Any?> {
                @Suppress("UNUSED_PARAMETER")
                override fun toJson(instance: Any?): JsonElement =
                    (instance as ActionPark).run {
                        jsonObjectOf(
                        )
                    }

                @Suppress("UNUSED_PARAMETER")
                override fun parseJson(scope: ElementParseScope): Any =
                    ActionPark()
            }
            ,
            "ActionSkipParking" to object : JsonConverter<Any?> {
                @Suppress("UNUSED_PARAMETER")
                override fun toJson(instance: Any?): JsonElement =
                    (instance as ActionSkipParking).run {
                        jsonObjectOf(
                        )
                    }

                @Suppress("UNUSED_PARAMETER")
                override fun parseJson(scope: ElementParseScope): Any =
                    ActionSkipParking()
            }
            ,
            "EventNewSignal" to objectJsonConverter<EventNewSignal> {
                // The single field is stored under "signal" and is converted through
                // AccuracyLocation's own toJson and asAccuracyLocation pair.
                val signal = property(
                    "signal",
                    get = { signal },
                    converter = JsonConverter<AccuracyLocation>(AccuracyLocation::toJson, ElementParseScope::asAccuracyLocation)
                )
                creation { EventNewSignal(signal()) }
            },
            "EventRecalcResult" to objectJsonConverter<EventRecalcResult> {
                // The route is stored under "route" and converted with Route.toJson and asRoute,
                // following the same pattern as the other payload-carrying inputs.
                val route = property(
                    "route",
                    get = { route },
                    converter = JsonConverter<Route>(Route::toJson, ElementParseScope::asRoute)
                )
                creation { EventRecalcResult(route()) }
            },
            "ActionExitBuilding" to object : JsonConverter<Any?> {
                @Suppress("UNUSED_PARAMETER")
                override fun toJson(instance: Any?): JsonElement =
                    (instance as ActionExitBuilding).run {
                        jsonObjectOf(
                        )
                    }

                @Suppress("UNUSED_PARAMETER")
                override fun parseJson(scope: ElementParseScope): Any =
                    ActionExitBuilding()
            }
            ,
            "ActionArrive" to object : JsonConverter<Any?> {
                @Suppress("UNUSED_PARAMETER")
                override fun toJson(instance: Any?): JsonElement =
                    (instance as ActionArrive).run {
                        jsonObjectOf(
                        )
                    }

                @Suppress("UNUSED_PARAMETER")
                override fun parseJson(scope: ElementParseScope): Any =
                    ActionArrive()
            }
            ,
            "Info" to object : JsonConverter<Any?> {
                // The discriminator for InfoInput is "Info" rather than its class name, so stored
                // data uses that shorter key.
                @Suppress("UNUSED_PARAMETER")
                override fun toJson(instance: Any?): JsonElement =
                    (instance as InfoInput).run {
                        // The stored json object is returned as is, so the output contains
                        // whatever keys the InfoInput was created with.
                        this.json
                    }

                @Suppress("UNUSED_PARAMETER")
                override fun parseJson(scope: ElementParseScope): Any =
                    (scope).run {
                        // Rather than reading named properties, the whole parsed element is
                        // wrapped as a JSON object, which keeps the contents unchanged across a
                        // round trip.
                        InfoInput(
                            asJsonObject()
                        )
                    }
            }
        )

    )
