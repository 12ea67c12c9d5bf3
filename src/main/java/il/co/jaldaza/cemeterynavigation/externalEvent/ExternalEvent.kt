package il.co.jaldaza.cemeterynavigation.externalEvent

import java.io.Serializable

/**
 * External event.
 *
 * An event that is delivered to the app from outside, e.g. through a PendingIntent.
 * Implementations are serialized into the intent data.
 */
interface ExternalEvent : Serializable
