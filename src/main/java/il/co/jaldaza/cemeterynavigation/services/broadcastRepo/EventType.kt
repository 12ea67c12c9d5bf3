package il.co.jaldaza.cemeterynavigation.services.broadcastRepo

/**
 * Broadcast event types.
 */
enum class EventType {
    /**
     * No serializer is attached here, so this enum uses the default serialization, which writes
     * the constant name.
     */
    Receiver,
    Transmitter,
}
