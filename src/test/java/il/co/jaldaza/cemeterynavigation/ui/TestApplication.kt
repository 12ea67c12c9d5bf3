package il.co.jaldaza.cemeterynavigation.ui

import android.content.pm.PackageManager
import il.co.jaldaza.cemeterynavigation.android.AndroidAppContext
import il.co.jaldaza.cemeterynavigation.android.AndroidSharedPrefernecesService
import il.co.jaldaza.cemeterynavigation.services.debugPreferences.DebugPreferences
import org.robolectric.Robolectric
import java.io.File
import java.lang.reflect.Modifier

/**
 * The app's own Application as Android starts it, for Robolectric: the manifest's content providers
 * (FirebaseInitProvider, FileProvider) are created before onCreate, as Android does and Robolectric
 * does not, with a default uncaught exception handler as Android has (Crashlytics hands on to it),
 * and the once-per-process service locator is cleared, as Robolectric builds one
 * Application per test in one process. `-Ddemo=true` and `-Dlocation=Manual|Maklef|NoOp` (or the same
 * system properties set by a test before the app starts) switch on the debug demo data and location
 * source through the app's own settings store, as the debug settings screen does before a restart.
 */
class TestApplication : Application() {
  override fun onCreate() {
    Class.forName("il.co.jaldaza.cemeterynavigation.InjectKt").getDeclaredField("_mainLocator").apply {
      isAccessible = true
      set(null, null)
    }
    if (Thread.getDefaultUncaughtExceptionHandler() == null) {
      Thread.setDefaultUncaughtExceptionHandler { _, e -> throw e }
    }
    contextSingletonFields.forEach { field ->
      (field.get(null) as? ContextSingleton<*>)?.let { singleton ->
        ContextSingleton::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(singleton, null)
      }
    }
    packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
      @Suppress("UNCHECKED_CAST")
      val providerClass = Class.forName(it.name) as Class<android.content.ContentProvider>
      Robolectric.buildContentProvider(providerClass).create(it)
    }
    val debugPreferences = DebugPreferences(AndroidAppContext(this), AndroidSharedPrefernecesService(this))
    System.getProperty("demo")?.let { debugPreferences.demoData.value = it.toBoolean() }
    System.getProperty("location")?.let { debugPreferences.locationSource.value = DebugPreferences.LocationSource.valueOf(it) }
    super.onCreate()
  }

  companion object {
    /** The static fields of the app's classes and their nested classes (an interface's companion keeps its fields there) that may hold a ContextSingleton (found once per class loader). */
    private val contextSingletonFields by lazy {
      val marker = ContextSingleton::class.java.name.replace('.', '/').toByteArray()
      val classFile = File(ClassLoader.getSystemResource(String(marker) + ".class").toURI())
      val root = generateSequence(classFile) { it.parentFile }.elementAt(marker.count { it == '/'.code.toByte() } + 1)
      root.walk().filter { it.extension == "class" && String(it.readBytes(), Charsets.ISO_8859_1).contains(String(marker, Charsets.ISO_8859_1)) }
        .map { it.relativeTo(root).path.removeSuffix(".class").replace(File.separatorChar, '.').let { listOf(it, it.substringBefore('$')) } }
        .flatten()
        .distinct()
        .map { Class.forName(it, false, TestApplication::class.java.classLoader) }
        .flatMap { it.declaredFields.asSequence() }
        .filter { Modifier.isStatic(it.modifiers) && !it.type.isPrimitive }
        .onEach { it.isAccessible = true }
        .toList()
    }
  }
}
