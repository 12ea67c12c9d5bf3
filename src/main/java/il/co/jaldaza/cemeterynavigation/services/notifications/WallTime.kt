package il.co.jaldaza.cemeterynavigation.services.notifications

/**
 * Marks a [il.co.jaldaza.kmp.time.LocalDateTime] that is read as local wall-clock time (no zone).
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.EXPRESSION)
annotation class WallTime
