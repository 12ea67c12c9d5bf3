/*
 * Posts the notification shown when the user enters a cemetery area. The public showNotification
 * launches a main-thread coroutine that looks up the place through DataRepo to get its display
 * name. It then passes that name, or null when the lookup failed, to the private overload, which
 * builds and posts the notification. Each call runs on its own, and the coroutine is not tied to
 * any lifetime.
 */
package il.co.jaldaza.cemeterynavigation.ui.services.geofence

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.media.RingtoneManager
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.PlaceUnion
import il.co.jaldaza.cemeterynavigation.externalEvent.ExternalAction
import il.co.jaldaza.cemeterynavigation.externalEvent.OpenPlaceDetailsEvent
import il.co.jaldaza.cemeterynavigation.externalEvent.makePendingIntent
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.formatMessage
import il.co.jaldaza.cemeterynavigation.ui.services.AppNotificationChannel
import il.co.jaldaza.cemeterynavigation.ui.services.NOTIFICATIONS_SMALL_ICON_DEFAULT
import il.co.jaldaza.cemeterynavigation.ui.services.newNotificationBuilder
import il.co.jaldaza.cemeterynavigation.ui.services.notifyGlobally
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Success
import il.co.jaldaza.mobile.utils.fetch.Try
import il.co.jaldaza.mobile.utils.fetch.newFailureOrThrowUI
import il.co.jaldaza.navigation.data.PlaceReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class CemeteryEnterNotificationShower(private val context: Context) {

    fun showNotification(
        concretePlace: PlaceReference,
        externalEvent: ExternalAction?
    ) {
        // Because of GlobalScope, the lookup keeps running even after whatever triggered it is
        // gone. Dispatching on Main keeps the later notification building on the UI thread.
        GlobalScope.launch(Dispatchers.Main) {
            val placeName: Try<String> = try {
                val place: PlaceUnion = inject(DataRepo).getPlace(concretePlace)
                Success(context.texts().placeName(place))
            } catch (e: Throwable) {
                newFailureOrThrowUI(e)
            }
            // A failed lookup falls back to the generic message
            val name = when (placeName) {
                is Success -> placeName.result
                is Failure -> null
            }
            showNotification(concretePlace, name = name, externalEvent = externalEvent)
        }
    }

    private fun showNotification(
        concretePlace: PlaceReference,
        name: String?,
        externalEvent: ExternalAction?
    ) {
        val message = createMessage(name)

        val notificationBuilder = context.newNotificationBuilder(AppNotificationChannel.CemeteryArea)
            .setContentTitle(context.getString(R.string.message_enter_cemetery_title_you_in_cemetery))
            .setContentText(message)
            .setAutoCancel(true)
            .setSmallIcon(NOTIFICATIONS_SMALL_ICON_DEFAULT)
            .setLargeIcon(null as Bitmap?)
            .setSound(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            )

        // A supplied external event decides where tapping leads; without one, tapping opens the
        // details of the same place.
        val navigationOnAppHopDeepLink = externalEvent ?: OpenPlaceDetailsEvent(concretePlace)
        // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take the new extras.
        // FLAG_IMMUTABLE sets the mutability that newer Android versions require to be stated
        // explicitly.
        notificationBuilder.setContentIntent(
            makePendingIntent(context, navigationOnAppHopDeepLink, flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        )

        context.notifyGlobally(
            notification = notificationBuilder.build()
        )
    }

    /**
     * With a name, the enter-cemetery template is formatted with it. With null, for example after
     * a failed lookup, the fixed unknown-place text is used instead.
     */
    private fun createMessage(name: String?) =
        name?.let {
            context.getString(R.string.message_enter_cemetery).formatMessage(it)
        } ?: run {
            context.getString(R.string.message_enter_cemetery_unknown)
        }
}
