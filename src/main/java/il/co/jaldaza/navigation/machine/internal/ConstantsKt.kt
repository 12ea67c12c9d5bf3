/*
 * Default distance thresholds in meters, used by NavigationAlgorithm's deviation check.
 */
package il.co.jaldaza.navigation.machine.internal

val DefaultConstants = Constants(
    PROGRESS_BACK_MIN_METERS = 7.0,
    DEVIATION_MIN_METERS = 10.0,
    DELAYED_NOTIFICATION_MAX_METERS = 500.0,
    ARRIVAL_MAX_METERS = 2.0
)
