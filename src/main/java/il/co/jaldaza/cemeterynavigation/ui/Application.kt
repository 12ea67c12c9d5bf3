/*
 * Application subclass that makes itself reachable process-wide and wires startup. The instance is
 * stored from the init block, so context works as soon as construction ends. onCreate registers
 * analytics callbacks, sets up ThreeTen, and installs the Android service locator. Only then does
 * it start the navigation model and UI services, before calling super.
 */
package il.co.jaldaza.cemeterynavigation.ui

import android.app.Activity
import android.content.Context

import com.jakewharton.threetenabp.AndroidThreeTen

import il.co.jaldaza.cemeterynavigation.initServiceLocator
import il.co.jaldaza.cemeterynavigation.android.androidServiceLocator
import il.co.jaldaza.cemeterynavigation.ui.services.deceasedReminder.ReminderUIService
import il.co.jaldaza.cemeterynavigation.ui.services.geofence.CemeteryGeofenceUIService
import il.co.jaldaza.cemeterynavigation.ui.services.navigation.NavigationUIService
import il.co.jaldaza.cemeterynavigation.ui.vm.appNavigationModel.LiveNavigationModel
import il.co.jaldaza.cemeterynavigation.ui.vm.appRouting.RoutingVM
import il.co.jaldaza.kmp.reactive.Lifetime
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.MutableLiveData

open class Application : android.app.Application() {
  companion object {
    val context: Context
      inline get() = instance

    lateinit var instance: Application
      private set
    private fun setInstance(application: Application) {
      instance = application
    }

    fun restart() {
      // Ends the process with status 0 through Runtime.exit; nothing here starts it again.
      Runtime.getRuntime().exit(0)
    }
  }

  init {
    setInstance(this)
  }

  private val _topActivityLive = MutableLiveData<Activity?>(null)
  /**
   * Each top activity the tracker reports is pushed into the live value for observers, while
   * topActivity reads the tracker directly.
   */
  private val topActivityTracker = TopActivityTracker(this) { _topActivityLive.value = it }
  /**
   * Built on first use, which is the initialize call in onCreate.
   */
  private val liveNavigationModel: LiveNavigationModel by lazy { LiveNavigationModel() }
  val routingViewModel: RoutingVM by lazy { RoutingVM() }

  override fun onCreate() {
    registerActivityLifecycleCallbacks(AnalyticsScreenNameSetterCallbacks())
    AndroidThreeTen.init(this)
    initServiceLocator(androidServiceLocator(this))
    liveNavigationModel.initialize()
    initUIServices()
    super.onCreate()
  }

  override fun onTerminate() {
    NavigationUIService.terminate(this)
    super.onTerminate()
  }

  private fun initUIServices() {
    ReminderUIService.init(this)
    NavigationUIService.init(this)
    CemeteryGeofenceUIService.init(this)
    // Subscribed for the app's whole lifetime, so every routing open event reaches openRouting.
    routingViewModel.onOpen.subscribe(Lifetime.forever, ::openRouting)
  }

  val topActivityLive: LiveData<Activity?> get() = _topActivityLive

  val topActivity: Activity? get() = topActivityTracker.topActivity
}
