package il.co.jaldaza.cemeterynavigation.services

import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocatorBuilder
import il.co.jaldaza.cemeterynavigation.servicelocator.buildServiceLocator
import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext
import il.co.jaldaza.cemeterynavigation.services.debugPreferences.DebugPreferences
import il.co.jaldaza.cemeterynavigation.services.reports.BasicReports
import il.co.jaldaza.cemeterynavigation.services.reports.PrintBasicReports
import il.co.jaldaza.cemeterynavigation.services.sharedPreferences.SharedPreferencesService
import il.co.jaldaza.cemeterynavigation.services.sharedPreferences.impl.ImMemorySharedPreferencesService
import il.co.jaldaza.cemeterynavigation.ui.NetworkErrorClassifier
import il.co.jaldaza.kmp.time.Clock
import il.co.jaldaza.kmp.time.KmpLocale

/** The services as Singletons.kt joins them, with the debug "demo data" switch on. */
internal fun demoServices(): ServiceLocator = testServices().also { it.inject(DebugPreferences).demoData.value = true }

/** The services as Singletons.kt joins them, plus the platform bindings a JVM test needs and [platform]'s. */
internal fun testServices(platform: ServiceLocatorBuilder.() -> Unit = {}): ServiceLocator = buildServiceLocator {
    servicesSingletons()
    // The caller's bindings are added after the shared singletons and before the fixed test
    // bindings below.
    platform()
    singleton(AppContext) {
        object : AppContext {
            override fun debugMode() = true
            override fun versionString() = "test"
            /**
             * The demo broadcast user id fii_instance-1, asserted in DemoBroadcastRepoTest,
             * contains this instance id.
             */
            override fun instanceId() = "instance-1"
            override fun platform() = "android"
            override fun currentLocale() = KmpLocale.of("en")
        }
    }
    // Preferences live in memory, so each locator starts with empty preferences and a flag set in
    // one test does not carry over to another.
    singleton(SharedPreferencesService) { ImMemorySharedPreferencesService(Clock.systemDefaultZone()) }
    singleton(BasicReports) { PrintBasicReports }
    singleton(NetworkErrorClassifier) {
        object : NetworkErrorClassifier {
            /**
             * Every error is classified as not a network error, and its message is empty.
             */
            override fun isNetworkError(error: Throwable) = false
            override fun messageForNetworkError(error: Throwable) = ""
        }
    }
}
