/*
 * Keeps the navigation UI service and its notification in step with the navigation state.
 * Construction sets up three observers that live forever: one starts or stops the service as
 * navigation turns active or inactive, one rebuilds the notification from the destination place
 * and its image, and one passes arrival events to showArrivalNotification. The notification is
 * posted only after updateUiServiceIsActive has been called, and stopService clears that flag
 * before stopping the service.
 */
package il.co.jaldaza.cemeterynavigation.ui.services.navigation

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.data.PlaceUnion
import il.co.jaldaza.cemeterynavigation.externalEvent.ExternalAction
import il.co.jaldaza.cemeterynavigation.externalEvent.makePendingIntent
import il.co.jaldaza.cemeterynavigation.services.navigation2.NavigationService
import il.co.jaldaza.cemeterynavigation.services.routing.routingRoutesContinueNavigation
import il.co.jaldaza.cemeterynavigation.services.statuses.arrivalNotificationStatus.ArrivalNotificationStatus
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.openRouting
import il.co.jaldaza.cemeterynavigation.ui.formatMessage
import il.co.jaldaza.cemeterynavigation.ui.services.AppNotificationChannel
import il.co.jaldaza.cemeterynavigation.ui.services.newNotificationBuilder
import il.co.jaldaza.cemeterynavigation.ui.services.NOTIFICATIONS_SMALL_ICON_DEFAULT
import il.co.jaldaza.kmp.reactive.Lifetime
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.kmp.reactive.switchMap
import il.co.jaldaza.kmp.reactive.ConstLiveData
import il.co.jaldaza.kmp.reactive.typedValue
import il.co.jaldaza.kmp.reactive.autoRetryableBy
import kotlinx.coroutines.GlobalScope

internal class NavigationServiceSupport(
    context: Context,
    private val navigationService: NavigationService
) {

    /**
     * The application context is kept rather than the given one, so the forever-lived observers
     * below do not hold on to a shorter-lived context.
     */
    private val context = context.applicationContext
    private val navTexts = context.texts()

    private val navigationUIServiceIntent = Intent(context, NavigationUIService::class.java)

    private val stopIntent = makePendingIntent(context, StopNavigationEvent())
    private val activityIntent = makePendingIntent(context, OpenNavigationEvent)

    /**
     * Gates notification posting: false at start, set true by updateUiServiceIsActive and set
     * false again by stopService.
     */
    private val uiServiceIsActive = MutableLiveData(false)

    init {
        initUpdateNotification()
        initServiceStartAndStop()
        initOpenNavigationArrival()
    }

    /**
     * With no place and no image, this gives a notification with the title only, no text and no
     * large icon.
     */
    fun buildFirstNotification() = buildNotification(null, null)

    private fun buildNotification(place: PlaceUnion?, placeImage: Bitmap?): Notification {
        val title = context.getString(R.string.x_nav_notification_title)
        // When place is null, text stays null and the notification shows the title alone.
        val text = place?.let {
            context.getString(R.string.x_nav_notification_text).formatMessage(navTexts.placeName(it))
        }
        return buildNotification(title, text, placeImage)
    }

    /**
     * Every notification shares the channel, small icon, tap intent and stop action; setWhen(0)
     * gives each build the same fixed timestamp instead of its build time.
     */
    private fun buildNotification(
        title: CharSequence,
        text: CharSequence?,
        largeIcon: Bitmap? = null
    ): Notification = context
        .newNotificationBuilder(AppNotificationChannel.ActiveNavigation)
        .setSmallIcon(NOTIFICATIONS_SMALL_ICON_DEFAULT)
        .setContentTitle(title)
        .setContentText(text)
        .setContentIntent(activityIntent)
        .setLargeIcon(largeIcon)
        .setWhen(0)
        .addAction(R.drawable.ic_stop, context.getString(R.string.stop_verb), stopIntent)
        .build()

    private fun initUpdateNotification() {
        val notificationManager = context.getNotificationManager()
        val destinationRef = navigationService.stateLive.map {
            it.activeState?.route?.destination
        }
        // A null destination gives null without querying DataRepo; otherwise the place is fetched
        // and only the state's result is passed on.
        val destinationPlace = GlobalScope.autoRetryableBy(destinationRef) { destinationRef ->
            if (destinationRef == null) return@autoRetryableBy null
            inject(DataRepo).getPlace(destinationRef)
        }.state.map { it.result }
        // The image is derived from the loaded place, so it can only follow after the place has
        // loaded.
        val destinationImage = GlobalScope.autoRetryableBy(destinationPlace) { dest ->
            loadImage(context, dest)
        }.state.map { it.result }
        // The notification is rebuilt whenever either the place or the image emits a new value.
        val notificationLive = combine(destinationPlace, destinationImage) { place, image ->
            buildNotification(place, image)
        }
        // The notification is only posted while the UI service is active
        uiServiceIsActive.switchMap { show ->
            if (show) return@switchMap notificationLive
            ConstLiveData<Notification?>(null)
        }.observe(Lifetime.forever) { notification ->
            if (notification == null) return@observe
            // Reusing NOTIFICATION_ID makes each rebuilt notification replace the previous one
            // instead of adding another.
            notificationManager.notify(NOTIFICATION_ID, notification)
        }
    }

    private fun initServiceStartAndStop() {
        //Start service when user starts navigating
        //Stop service when user stops navigating
        navigationService.stateLive.map { it.isActive }.observe(Lifetime.forever) { active ->
            when {
                active -> startService()
                !active -> stopService()
            }
        }
    }

    private fun startService() {
        context.startService(navigationUIServiceIntent)
    }

    /**
     * The flag is cleared first so the notification pipeline switches to null and cannot post
     * again once the service has stopped.
     */
    fun stopService() {
        uiServiceIsActive.typedValue = false
        context.stopService(navigationUIServiceIntent)
    }

    private fun initOpenNavigationArrival() {
        // Each arrival event's place reference is passed straight to showArrivalNotification.
        inject(ArrivalNotificationStatus).onArrivalForNotificationBar.subscribe(Lifetime.forever) { placeRef ->
            showArrivalNotification(placeRef)
        }
    }

    /**
     * Should be invoked when the navigation UI service become active.
     */
    fun updateUiServiceIsActive(){
        uiServiceIsActive.typedValue = true
    }

    /**
     * Runs when the notification is tapped: it builds the continue-navigation route from the
     * injected NavigationService and opens routing with it.
     */
    private object OpenNavigationEvent : ExternalAction {
        override fun invoke() {
            val routingRoutesContinueNavigation = routingRoutesContinueNavigation(inject(NavigationService))
            openRouting(routingRoutesContinueNavigation)
        }
    }

}
