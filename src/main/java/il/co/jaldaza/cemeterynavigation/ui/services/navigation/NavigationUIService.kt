/*
 * Shows the active-navigation foreground service and the arrival notifications, and opens driving
 * routes to a gate. NavigationUIService puts itself in the foreground with the notification built
 * by a shared NavigationServiceSupport, which the companion creates through ContextSingleton.
 * showArrivalNotification picks a deceased, parking or generic variant from the visited place
 * reference. Each variant goes through one private builder, which looks up the place and its image
 * with short timeouts on the main dispatcher. Tapping a parking notification runs
 * OpenNavigationToGateEvent, which calls openNavigationToGate. The await extension turns a Glide
 * request into a suspending call.
 */
package il.co.jaldaza.cemeterynavigation.ui.services.navigation

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.navigation2.NavigationService
import il.co.jaldaza.cemeterynavigation.ui.Application
import il.co.jaldaza.cemeterynavigation.ui.ContextSingleton
import android.app.NotificationManager
import android.app.PendingIntent
import android.graphics.Bitmap
import androidx.core.app.NotificationCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.data.PlaceUnion
import il.co.jaldaza.cemeterynavigation.data.json.toDeceasedIdOrNull
import il.co.jaldaza.cemeterynavigation.externalEvent.OpenPlaceDetailsEvent
import il.co.jaldaza.cemeterynavigation.externalEvent.makePendingIntent
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.services.reports.Reports
import il.co.jaldaza.cemeterynavigation.services.routing.routingNavigation
import il.co.jaldaza.cemeterynavigation.services.statuses.parkingStatus.parkingLabel
import il.co.jaldaza.cemeterynavigation.ui.formatMessage
import il.co.jaldaza.cemeterynavigation.ui.openRouting
import il.co.jaldaza.cemeterynavigation.ui.services.AppNotificationChannel
import il.co.jaldaza.cemeterynavigation.ui.services.NotificationDefaults
import il.co.jaldaza.cemeterynavigation.ui.services.newNotificationBuilder
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.toUri
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Success
import il.co.jaldaza.mobile.utils.fetch.Try
import il.co.jaldaza.mobile.utils.fetch.newFailureOrThrowUI
import il.co.jaldaza.navigation.data.GateRef
import il.co.jaldaza.navigation.data.LabeledLocation
import il.co.jaldaza.navigation.data.NavLocation
import il.co.jaldaza.navigation.data.PlaceReference
import il.co.jaldaza.navigation.data.TravelMode
import il.co.jaldaza.navigation.data.visit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class NavigationUIService : Service() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val support = supportSingleton.from(this)
        // startForeground is called first, with the notification from buildFirstNotification,
        // before the UI service is marked active.
        startForeground(NOTIFICATION_ID, support.buildFirstNotification())

        //TODO: support "stop" action

        support.updateUiServiceIsActive()

        // START_NOT_STICKY means that if the system kills the service, it is not recreated unless
        // new start intents are pending.
        return Service.START_NOT_STICKY
    }

    /**
     * Returns a bare Binder with no interface, so binding clients get nothing to call.
     */
    override fun onBind(intent: Intent?): IBinder? = Binder()

    companion object {
        private const val NOTIFICATION_ID = 31435

        // One NavigationServiceSupport, built from a context through ContextSingleton and shared
        // by onStartCommand, init and terminate.
        private val supportSingleton = ContextSingleton {
            NavigationServiceSupport(
                context = it,
                navigationService = inject(NavigationService)
            )
        }

        // Calling from() at application start builds the support object before the service is
        // first started.
        fun init(context: Application) {
            supportSingleton.from(context)
        }

        // Stops the service through the same shared support object.
        fun terminate(context: Context) {
            supportSingleton.from(context).stopService()
        }
    }
}

/**
 * The foreground notification has the same ID but no tag, while arrival notifications use the
 * "arrival" tag. Android identifies a notification by its tag and ID together, so the two are
 * separate.
 */
internal const val NOTIFICATION_ID = 31435

/**
 * Returns null instead of failing when the repository lookup takes longer than timeout
 * milliseconds or throws, so callers fall back to content without a place.
 */
internal suspend fun getPlaceFast(concretePlace: PlaceReference, timeout: Long): PlaceUnion? =
    try {
        withTimeoutOrNull(timeout) {
            val dataRepo = inject(DataRepo)
            dataRepo.getPlace(concretePlace)
        }
    } catch (_: Throwable) {
        null
    }

internal suspend fun loadImage(context: Context, place: PlaceUnion?): Bitmap? {
    // Uses the Deceased thumbnail first, then the general imageUrl. With no place or no URL it
    // returns null without loading anything.
    val imageUrl = ((place as? Deceased)?.imageThumbnailUrl ?: place?.imageUrl) ?: return null
    val loaded: Try<Bitmap> = try {
        Success(
            Glide.with(context)
                .asBitmap()
                .load(imageUrl.toUri())
                .await()
        )
    } catch (e: Throwable) {
        // Caught errors are passed to newFailureOrThrowUI, and a Failure result becomes null
        // below.
        newFailureOrThrowUI(e)
    }
    return when (loaded) {
        is Success -> loaded.result
        is Failure -> null
    }
}

private fun showArrivalNotification(
    context: Context,
    concretePlace: PlaceReference,
    building: NotificationCompat.Builder.() -> Unit
) {
    // Runs on the main dispatcher. The place lookup and the image load each wait at most 400 ms,
    // so the notification is posted after roughly 800 ms at most, even if both stall.
    CoroutineScope(Dispatchers.Main).launch {
        val place = getPlaceFast(concretePlace, 400)
        // Example: a found place gives the arrival title formatted with its display name, while a
        // null place (timeout or error) gives the unknown-place title.
        val title = place
            ?.let {
                val placeName = context.texts().placeName(it)
                context.getString(R.string.x_arrival_notification_title).formatMessage(placeName)
            }
            ?: context.getString(R.string.x_arrival_notification_title_unknown)
        // The loaded image is not attached to the notification.
        withTimeoutOrNull(400) { loadImage(context, place) }

        val channel = AppNotificationChannel.ActiveNavigation
        val notification = context.newNotificationBuilder(channel).apply {
            setSmallIcon(NotificationDefaults.smallIcon)
            setContentTitle(title)
            setWhen(0L)
            // Tapping the notification dismisses it.
            setAutoCancel(true)
            // The caller's customization runs last, so it can override the defaults set above.
            building()
        }.build()

        // The tag and ID are fixed, so each new arrival notification replaces the previous one.
        context.getNotificationManager().notify("arrival", NOTIFICATION_ID, notification)
    }
}

private fun showDeceasedArrivalNotification(
    context: Context,
    concretePlace: PlaceReference
) {
    // The tap opens the place details for this reference. FLAG_IMMUTABLE keeps receivers from
    // altering the intent, and FLAG_UPDATE_CURRENT refreshes the extras of an existing matching
    // PendingIntent.
    val pendingIntent = makePendingIntent(
        context,
        OpenPlaceDetailsEvent(concretePlace),
        requestCode = 2,
        flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
    )

    showArrivalNotification(context, concretePlace) {
        setContentText(context.getString(R.string.x_arrival_notification_deceased_text))
        setContentIntent(pendingIntent)
    }
}

private fun showParkingArrivalNotification(
    context: Context,
    labeledLocation: LabeledLocation,
) {
    val navLocation = labeledLocation.location
    // The tap runs OpenNavigationToGateEvent, which starts a driving route to the gate of the map
    // that holds this location.
    val pendingIntent = makePendingIntent(
        context,
        OpenNavigationToGateEvent(navLocation),
        requestCode = 2,
        flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
    )

    // The LabeledLocation itself is passed as the place reference for the title lookup.
    showArrivalNotification(context, labeledLocation) {
        setContentText(context.getString(R.string.x_arrival_notification_parking_text))
        setContentIntent(pendingIntent)
    }
}

private fun showGenericArrivalNotification(
    context: Context,
    concretePlace: PlaceReference
) {
    // Generic case: the default title, with no text and no tap action.
    showArrivalNotification(context, concretePlace) { }
}

/**
 * Dispatches on the kind of reference. An ID that converts to a deceased ID gets the deceased
 * notification, and a location labeled parkingLabel gets the parking one. Anything else, such as a
 * non-deceased ID or a location with another label, makes visit return false and falls through to
 * the generic notification.
 */
internal fun showArrivalNotification(concretePlace: PlaceReference): Unit =
    Application.context.let { context ->
        val isHandled = concretePlace.visit(
            ifId = { place ->
                place.toDeceasedIdOrNull()?.let {
                    showDeceasedArrivalNotification(context, concretePlace)
                    true
                } ?: false
            },
            ifLocation = {
                if (it.label == parkingLabel) {
                    showParkingArrivalNotification(context, it)
                    true
                } else false
            }
        )

        if (!isHandled) {
            showGenericArrivalNotification(context, concretePlace)
        }
    }

/**
 * Looks up the map that contains the location. With a map ID it opens driving navigation to that
 * gate; otherwise it only reports an error and opens nothing.
 */
fun openNavigationToGate(location: NavLocation) {
    CoroutineScope(Dispatchers.Main).launch {
        val dataRepo = inject(DataRepo)
        val id = dataRepo.getMapIdOfLocation(location)
        if (id != null) {
            val gate = GateRef(id)
            openRouting(routingNavigation(gate, TravelMode.Drive))
        } else {
            inject(Reports)
                .logError(Exception("Cannot find map of $location on openNavigationToGate()"))
        }
    }
}

internal fun Context.getNotificationManager() =
    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

/**
 * Suspends until the Glide request finishes, then resumes with the resource or throws the load
 * error. When width and height are both 0, submit() is called with no size; any other pair is
 * submitted as that exact size.
 */
internal suspend fun <TranscodeType> RequestBuilder<TranscodeType>.await(
    width: Int = 0,
    height: Int = 0
): TranscodeType =
    suspendCancellableCoroutine { cont ->
        val listener = object : RequestListener<TranscodeType> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<TranscodeType?>,
                isFirstResource: Boolean
            ): Boolean {
                // A null GlideException is replaced by an exception describing the callback
                // arguments, so the coroutine always fails with a cause.
                cont.resumeWithException(
                    e ?: Exception("onLoadFailed($e, $model, $target, $isFirstResource)")
                )
                // Returning true from either callback tells Glide the event was handled, so the
                // target's own callbacks are not invoked.
                return true
            }

            override fun onResourceReady(
                resource: TranscodeType,
                model: Any?,
                target: Target<TranscodeType?>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                cont.resume(resource)
                return true
            }

        }
        addListener(listener)

        if (width != 0 || height != 0) {
            submit(width, height)
        } else {
            submit()
        }
    }
