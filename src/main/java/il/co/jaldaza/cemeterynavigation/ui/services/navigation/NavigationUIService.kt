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

class NavigationUIService : Service() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val support = supportSingleton.from(this)
        // startForeground runs right away, since a service started for the foreground has to post
        // its notification quickly or the system stops it.
        startForeground(NOTIFICATION_ID, support.buildFirstNotification())

        //TODO: support "stop" action

        support.updateUiServiceIsActive()

        // Not sticky, so after the process is killed the system does not restart the service
        // without a new start request.
        return Service.START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = Binder()

    companion object {
        private const val NOTIFICATION_ID = 31435

        // One support object is shared by the service and the companion helpers, so init, start
        // and terminate all act on the same instance.
        private val supportSingleton = ContextSingleton {
            NavigationServiceSupport(
                context = it,
                navigationService = inject(NavigationService)
            )
        }

        // Creates the support object early so it exists before the service is first started.
        fun init(context: Application) {
            supportSingleton.from(context)
        }

        fun terminate(context: Context) {
            supportSingleton.from(context).stopService()
        }
    }
}
