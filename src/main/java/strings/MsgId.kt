package strings

/**
 * ID of a string message.
 */
@JvmInline
value class MsgId(
    val intValue: Int,
)
