/*
 * Keeps debug settings in the "debug-preferences" shared-preferences bundle, and exposes each one
 * as a reactive Mutable with a default. Each stored property is added to a reset list before its
 * default is applied, so resetAll works on the stored values themselves. demoLocation is not
 * stored; it is a boolean view converted to and from locationSource.
 */
package il.co.jaldaza.cemeterynavigation.services.debugPreferences

import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext
import il.co.jaldaza.cemeterynavigation.services.sharedPreferences.SharedPreferencesService
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.withConversion
import il.co.jaldaza.kmp.reactive.withDefault
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer

class DebugPreferences(
    private val appContext: AppContext,
    val sharedPreferencesService: SharedPreferencesService
) {
    /**
     * The companion object is the key used to look up this service through ServiceLocator.
     */
    companion object : ServiceLocator.Key<DebugPreferences>
    private val sharedPreferences = sharedPreferencesService.bundle("debug-preferences")
    private val resetProperties = mutableListOf<Mutable<*>>()
    /**
     * Because also returns the receiver, the registration can be chained between property and
     * withDefault.
     */
    private fun <M : Mutable<*>> M.addToReset() = also { resetProperties.add(it) }
    val locationSource = sharedPreferences.property("debug-locationSource", LocationSource.serializer()).addToReset().withDefault(LocationSource.Real)
    val demoData = sharedPreferences.property("debug-demoData", Boolean.serializer()).addToReset().withDefault(false)
    val testApi = sharedPreferences.property("debug-testApi", Boolean.serializer()).addToReset().withDefault(false)
    // Demo location is on whenever the location source is not the real one
    val demoLocation = locationSource.withConversion(
        { this != LocationSource.Real },
        { if (!this) LocationSource.Real else LocationSource.Manual}
    )
    /**
     * The default depends on appContext.debugMode(), read when this class is constructed.
     */
    val showDebugSettings = sharedPreferences.property("debug-showDebugSettings", Boolean.serializer()).addToReset().withDefault(appContext.debugMode())
    val mapDebug = sharedPreferences.property("debug-mapDebug", Boolean.serializer()).addToReset().withDefault(false)
    val avoidPseudoPosition = sharedPreferences.property("debug-avoidPseudoPosition", Boolean.serializer()).addToReset().withDefault(false)
    val reportNavigationLogs = sharedPreferences.property("debug-reportNavigationLogs", Boolean.serializer()).addToReset().withDefault(false)
    val alwaysIntroduceSlide = sharedPreferences.property("debug-alwaysIntroduceSlide", Slides.serializer()).addToReset().withDefault(Slides.None)
    /**
     * Unlike the other boolean settings, this key has no "debug-" prefix and defaults to true.
     */
    val enableEmployeesFeature = sharedPreferences.property("enableEmployeesFeature", Boolean.serializer()).addToReset().withDefault(true)

    /**
     * The list holds Mutable<*>, which cannot be assigned, so each entry is cast before null is
     * written to it.
     */
    @Suppress("UNCHECKED_CAST")
    fun resetAll() = resetProperties.forEach { (it as Mutable<Any?>).value = null }
    @Serializable
    enum class LocationSource {
        Real, Manual, Maklef, NoOp
    }

    @Serializable
    enum class Slides {
        None, OnBoarding, Services
    }
}
