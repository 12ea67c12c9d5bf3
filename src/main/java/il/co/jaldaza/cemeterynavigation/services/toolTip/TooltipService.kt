/*
 * Stores the pending new tooltip in a persisted preferences property and exposes it as LiveData;
 * initNew replaces it.
 */
package il.co.jaldaza.cemeterynavigation.services.toolTip

import il.co.jaldaza.cemeterynavigation.data.Tooltip
import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.cemeterynavigation.services.sharedPreferences.SharedPreferencesService
import il.co.jaldaza.kmp.reactive.LiveData

class TooltipService(preferencesService: SharedPreferencesService) {
    companion object : ServiceLocator.Key<TooltipService>

    private val _newLive = preferencesService.bundle("tooltip-service")
        .property("new", Tooltip.serializer())

    /**
     * The same object as _newLive, exposed under the LiveData type.
     */
    val newLive: LiveData<Tooltip?> = _newLive


    fun initNew(tooltip: Tooltip) {
        _newLive.value = tooltip
    }
}
