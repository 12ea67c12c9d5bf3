/*
 * Lists the notification channels; each constant's name doubles as its channel id.
 */
package il.co.jaldaza.cemeterynavigation.ui.services

enum class AppNotificationChannel {
	General, ActiveNavigation, Reminders, CemeteryArea
}
