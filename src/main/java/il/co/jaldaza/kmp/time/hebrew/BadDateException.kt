package il.co.jaldaza.kmp.time.hebrew

/** Indicate an unexpected bug with the date. */
internal class BadDateException(
    epochDay: Int,
    cause: Throwable,
): Exception("Bug detected: $cause  epochDay=$epochDay", cause)
