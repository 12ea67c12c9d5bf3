/*
 * Implements BroadcastRepo by sending each call as one HTTP request through Http and turning the
 * JSON reply into domain objects. Each method builds its query as a JSON object, names a method
 * and path, and passes a mapJson lambda that reads the reply inside an ElementParseScope. Plain
 * shapes are decoded with kotlinx serializers through the private parseJson helper. getEvent picks
 * a serializer from the reply's eventType. sendEventAction first maps the reply to a Try and then
 * rethrows its failure. No state is kept here beyond the two constructor dependencies.
 */
package il.co.jaldaza.cemeterynavigation.services.broadcastRepo

import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext
import il.co.jaldaza.cemeterynavigation.services.dataRepo.NoSuchEntityException
import il.co.jaldaza.cemeterynavigation.services.restapi.Http
import il.co.jaldaza.cemeterynavigation.services.serviceArea.RegionId
import il.co.jaldaza.docserial.json.NJson
import il.co.jaldaza.docserial.json.asJsonElement
import il.co.jaldaza.docserial.json.jsonObjectOf
import il.co.jaldaza.docserial.parse.ElementParseScope
import il.co.jaldaza.docserial.parse.withObjectParseScope
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Success
import il.co.jaldaza.mobile.utils.fetch.Try
import kotlinx.serialization.serializer

@Suppress("UNREACHABLE_CODE")
internal class RemoteBroadcastRepo(
    private val appContext: AppContext,
    private val http: Http,
): BroadcastRepo {

    /**
     * This is a getter, so the id is read from AppContext again on every access rather than
     * cached.
     */
    override val userId: BroadcastUserId? get() = appContext.broadcastUserId()

    /**
     * Both filters are optional: a null userId or regionId is handed to jsonObjectOf as a null
     * value, not left out.
     */
    override suspend fun getEvents(
        userId: BroadcastUserId?,
        regionId: RegionId?,
    ): List<BroadcastEventSummary> = http.request(
        method = "GET",
        path = "broadcast-list",
        queryJson = jsonObjectOf(
            "userId" to userId?.idString,
            "regionId" to regionId?.idValue
        ),
        mapJson = { summariesScope ->
            summariesScope.withObjectParseScope {
                // The broadcasts property is required. Each array element is decoded on its own
                // into a BroadcastEventSummary, so an empty array yields an empty list.
                property("broadcasts").arrayParseScopes.map { broadcastScope ->
                    broadcastScope.parseJson<BroadcastEventSummary>()
                }
            }
        },
    )

    /**
     * The deceased entry is always sent as a nested object, with each of its three fields taken
     * from details.deceased when present. The reply must carry eventId, which becomes the returned
     * EventId.
     */
    override suspend fun createEvent(
        userId: BroadcastUserId,
        details: BroadcastEventDetails,
    ): EventId = http.request(
        method = "POST",
        path = "broadcast",
        queryJson = jsonObjectOf(
            "userId" to userId.idString,
            "title" to details.title,
            "deceased" to jsonObjectOf(
                "firstName" to details.deceased?.firstName,
                "lastName" to details.deceased?.lastName,
                "gender" to details.deceased?.gender?.toEnglishName(),
            ),
            "date" to details.date?.toString(),
        ),
        mapJson = { createdScope ->
            createdScope.withObjectParseScope { EventId(property("eventId").asString()) }
        },
    )

    /**
     * This sends the same fields as createEvent, keyed by eventId instead of userId. The empty
     * mapJson never reads the reply body.
     */
    override suspend fun updateEvent(
        eventId: EventId,
        details: BroadcastEventDetails,
    ): Unit = http.request(
        method = "PUT",
        path = "broadcast",
        queryJson = jsonObjectOf(
            "eventId" to eventId.idString,
            "title" to details.title,
            "deceased" to jsonObjectOf(
                "firstName" to details.deceased?.firstName,
                "lastName" to details.deceased?.lastName,
                "gender" to details.deceased?.gender?.toEnglishName(),
            ),
            "date" to details.date?.toString(),
        ),
        mapJson = {},
    )

    override suspend fun getEvent(
        userId: BroadcastUserId?,
        eventId: EventId,
        eventType: EventType?,
    ): BroadcastEvent = http.request(
        method = "GET",
        path = "broadcast",
        queryJson = jsonObjectOf(
            "userId" to userId?.idString,
            "eventId" to eventId.idString,
            "eventType" to eventType?.name,
        ),
        mapJson = { eventScope ->
            eventScope.withObjectParseScope {
                // A missing broadcast property means the event does not exist. It becomes
                // NoSuchEntityException below instead of failing the parse here.
                val broadcastScope = propertyOrNull("broadcast")
                val event: BroadcastEvent? = if (broadcastScope == null) null else broadcastScope.withObjectParseScope {
                    // The eventType string selects the subtype serializer, which then decodes the
                    // whole broadcast object, eventType included. For example, "Receiver" yields a
                    // ReceiverEvent, and any other value throws.
                    when (val type = property("eventType").asString()) {
                        "Transmitter" -> NJson.decodeFromJsonElement(
                            TransmitterEvent.serializer(),
                            broadcastScope.asJsonElement(),
                        )
                        "Receiver" -> NJson.decodeFromJsonElement(
                            ReceiverEvent.serializer(),
                            broadcastScope.asJsonElement(),
                        )
                        else -> throw RuntimeException("Unexpected eventType '$type'")
                    }
                }
                event ?: throw NoSuchEntityException(eventId)
            }
        },
    )

    /**
     * The reply is mapped to a Try inside mapJson and unwrapped here. Success returns the updated
     * TransmitterEvent, and Failure rethrows its exception to the caller.
     */
    override suspend fun sendEventAction(
        eventId: EventId,
        action: BroadcastEventAction,
    ): TransmitterEvent = when (val t = http.request(
        method = "POST",
        path = "broadcast-action",
        queryJson = jsonObjectOf(
            "eventId" to eventId.idString,
            "action" to action.apiName,
        ),
        mapJson = { eventScope -> eventScope.asEventUpdateTry() },
    )) {
        is Success -> t.result
        is Failure -> throw t.error
    }

    // A rejected update comes back as a Failure instead of a parse error.
    private fun ElementParseScope.asEventUpdateTry(): Try<TransmitterEvent> = withObjectParseScope {
        // resultType decides the shape. Success needs a broadcast object and Failure needs a
        // reason string. Any other value throws a RuntimeException during parsing instead of
        // producing a Failure.
        when (val resultType = property("resultType").asString()) {
            "Success" -> Success(property("broadcast").parseJson<TransmitterEvent>())
            "Failure" -> {
                val reason = property("reason").asString()
                // Only the reason no-available-broadcast maps to its own exception type. Every
                // other reason becomes BroadcastUpdateException with the same message format.
                Failure(
                    when (reason) {
                        "no-available-broadcast" -> NoAvailableBroadcastException(
                            message = "Updating event failed with reason '${reason}'.",
                        )
                        else -> BroadcastUpdateException(
                            message = "Updating event failed with reason '${reason}'.",
                        )
                    }
                )
            }
            else -> throw RuntimeException("Unexpected resultType '$resultType'")
        }
    }
}

/**
 * Decodes this element with T's kotlinx serializer.
 */
private inline fun <reified T> ElementParseScope.parseJson(): T =
    NJson.decodeFromJsonElement(serializer<T>(), asJsonElement())
