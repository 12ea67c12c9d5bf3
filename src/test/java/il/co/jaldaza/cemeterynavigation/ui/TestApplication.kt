/*
 * Makes each Robolectric application start as if in a fresh process. onCreate first tracks created
 * activities. It then clears process-wide state an earlier application left: the service locator,
 * context singletons, FileProvider's root cache, the UI services' setup and the signed-in user.
 * Next it creates the manifest's content providers and writes the demo and location properties
 * into the debug settings. All of this comes before super.onCreate, so the app's own startup sees
 * only this application's state. onTerminate closes the tracked activities newest first.
 */
package il.co.jaldaza.cemeterynavigation.ui

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.test.platform.app.InstrumentationRegistry
import com.google.firebase.auth.FirebaseAuth
import il.co.jaldaza.cemeterynavigation.android.AndroidAppContext
import il.co.jaldaza.cemeterynavigation.android.AndroidSharedPreferencesService
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.anniversary.ReminderNotificationScheduler
import il.co.jaldaza.cemeterynavigation.services.debugPreferences.DebugPreferences
import il.co.jaldaza.cemeterynavigation.services.notifications.NotificationScheduler
import il.co.jaldaza.cemeterynavigation.ui.services.deceasedReminder.ReminderUIService
import il.co.jaldaza.cemeterynavigation.ui.services.geofence.CemeteryGeofenceUIService
import org.robolectric.Robolectric
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier
import java.lang.reflect.Proxy
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The app's own Application as Android starts it, for Robolectric: the manifest's content providers
 * (FirebaseInitProvider, FileProvider) are created before onCreate, as Android does and Robolectric
 * does not, with a default uncaught exception handler as Android has (Crashlytics hands on to it),
 * and the once-per-process service locator (and the FirebaseAuth stand-in's user) is cleared, as Robolectric
 * builds one Application per test in one process. `-Ddemo=true` and `-Dlocation=Manual|Maklef|NoOp` (or the same
 * system properties set by a test before the app starts) switch on the debug demo data and location
 * source through the app's own settings store, as the debug settings screen does before a restart.
 * When the test ends (Robolectric calls onTerminate) the activities it left open are paused, stopped
 * and destroyed, as on leaving the app: Robolectric leaves them resumed, and process-wide live data
 * they observe (MainFragment's selected section) would else drive their views in the next test.
 */
class TestApplication : Application() {
  /**
   * Activities created and not yet destroyed, in creation order, kept up by the callbacks
   * registered in onCreate.
   */
  private val openActivities = mutableListOf<Activity>()

  override fun onTerminate() {
    val instrumentation = InstrumentationRegistry.getInstrumentation()
    // Newest first, as a back stack unwinds; reversed builds a new list, so removals made by
    // onActivityDestroyed don't disturb this loop.
    openActivities.reversed().forEach { activity ->
      val state = (activity as LifecycleOwner).lifecycle.currentState
      // Pause and stop are called only for states past them, so an activity that is already
      // stopped is only destroyed.
      if (state.isAtLeast(Lifecycle.State.RESUMED)) instrumentation.callActivityOnPause(activity)
      if (state.isAtLeast(Lifecycle.State.STARTED)) instrumentation.callActivityOnStop(activity)
      instrumentation.callActivityOnDestroy(activity)
    }
    super.onTerminate()
  }

  override fun onCreate() {
    // Registered first, so activities created during the rest of startup are tracked too.
    registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
      override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { openActivities += activity }
      override fun onActivityDestroyed(activity: Activity) { openActivities -= activity }
      override fun onActivityStarted(activity: Activity) = Unit
      override fun onActivityResumed(activity: Activity) = Unit
      override fun onActivityPaused(activity: Activity) = Unit
      override fun onActivityStopped(activity: Activity) = Unit
      override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    })
    // Sets InjectKt's static _mainLocator to null through reflection, so nothing of the earlier
    // application's locator remains.
    Class.forName("il.co.jaldaza.cemeterynavigation.InjectKt").getDeclaredField("_mainLocator").apply {
      isAccessible = true
      set(null, null)
    }
    // Installed only when no handler is set, so an existing one is kept; this one rethrows the
    // failure.
    if (Thread.getDefaultUncaughtExceptionHandler() == null) {
      Thread.setDefaultUncaughtExceptionHandler { _, e -> throw e }
    }
    // Nulls the private instance field of every ContextSingleton held in a scanned static field,
    // so no singleton keeps a value built with an earlier application.
    contextSingletonFields.forEach { field ->
      (field.get(null) as? ContextSingleton<*>)?.let { singleton ->
        ContextSingleton::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(singleton, null)
      }
    }
    // FileProvider keeps its roots per authority process-wide; each app here has its own data dir, as in a new process
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    // Every provider in the app's manifest is built and created with its own ProviderInfo, before
    // super.onCreate.
    packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
      @Suppress("UNCHECKED_CAST")
      val providerClass = Class.forName(it.name) as Class<android.content.ContentProvider>
      Robolectric.buildContentProvider(providerClass).create(it)
    }
    // Skipped for the process's first application, when the UI services have no earlier setup to
    // undo.
    if (earlierAppInProcess) resetUIServices()
    // The FirebaseAuth stand-in keeps its user process-wide; a new install has nobody signed in
    FirebaseAuth.getInstance().signOut()
    // Set after the check, so only later applications reset.
    earlierAppInProcess = true
    // Built on this application, so the values land in the settings store the app reads.
    val debugPreferences = DebugPreferences(AndroidAppContext(this), AndroidSharedPreferencesService(this))
    // toBoolean turns demo data off for anything other than a case-insensitive "true".
    System.getProperty("demo")?.let { debugPreferences.demoData.value = it.toBoolean() }
    // valueOf throws for a name that isn't a LocationSource constant, and startup fails.
    System.getProperty("location")?.let { debugPreferences.locationSource.value = DebugPreferences.LocationSource.valueOf(it) }
    // The app's own startup runs last, after every reset and setting above.
    super.onCreate()
  }

  /**
   * ReminderUIService and CemeteryGeofenceUIService are process-wide objects that set themselves up
   * once, from the first app's locator; each app sets them up again here, as in a new process (the
   * reminder scheduler they took at first use is looked up in the current locator on each call).
   */
  private fun resetUIServices() {
    // Clears each service's initialized flag, so its next use sets it up again.
    listOf(ReminderUIService, CemeteryGeofenceUIService).forEach { service ->
      (service.javaClass.getDeclaredField("initialized").apply { isAccessible = true }.get(null) as AtomicBoolean).set(false)
    }
    // The static scheduler field of ReminderUIService, overwritten below.
    val scheduler = ReminderUIService::class.java.getDeclaredField("scheduler")
    // A NotificationScheduler proxy that forwards each call to the scheduler injected from the
    // locator current at call time, so it keeps following later applications.
    val current = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(NotificationScheduler::class.java)) { _, method, args ->
      try {
        method.invoke(inject(ReminderNotificationScheduler), *(args ?: emptyArray()))
      } catch (e: InvocationTargetException) {
        // Unwraps reflection's wrapper, so callers see the scheduler's own exception.
        throw e.targetException
      }
    }
    // Unsafe writes the proxy straight into the static field's storage, bypassing the access
    // checks of Field.set.
    val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
    unsafe.putObject(unsafe.staticFieldBase(scheduler), unsafe.staticFieldOffset(scheduler), current)
  }

  companion object {
    /**
     * Lives with the class, so it outlasts each application in the process.
     */
    private var earlierAppInProcess = false

    /** The static fields of the app's classes that may hold a ContextSingleton (found once per class loader). */
    private val contextSingletonFields by lazy {
      // ContextSingleton's name in internal form, with slashes, as class files that refer to it
      // hold it.
      val marker = ContextSingleton::class.java.name.replace('.', '/').toByteArray()
      val classFile = File(ClassLoader.getSystemResource(String(marker) + ".class").toURI())
      // Climbs one parent per slash plus one. For a/b/c/ContextSingleton (three slashes), element
      // 4 of file, c, b, a, root is the class-path root.
      val root = generateSequence(classFile) { it.parentFile }.elementAt(marker.count { it == '/'.code.toByte() } + 1)
      // ISO-8859-1 maps each byte to one char, so a plain string search finds every class file
      // whose constant pool names ContextSingleton.
      root.walk().filter { it.extension == "class" && String(it.readBytes(), Charsets.ISO_8859_1).contains(String(marker, Charsets.ISO_8859_1)) }
        .map { it.relativeTo(root).path.removeSuffix(".class").replace(File.separatorChar, '.') }
        .flatMap { listOf(it, it.substringBefore('$')) }
        .distinct()
        .map { Class.forName(it, false, TestApplication::class.java.classLoader) }
        .flatMap { it.declaredFields.asSequence() }
        .filter { Modifier.isStatic(it.modifiers) && !it.type.isPrimitive }
        .onEach { it.isAccessible = true }
        .toList()
    }
  }
}
