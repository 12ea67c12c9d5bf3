/*
 * Gathers signals for working out the user's region, namely the current locale and the SIM and
 * network country codes, into a map, and offers a helper that sets the active service region
 * straight to Israel.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.main

import android.content.Context
import android.telephony.TelephonyManager
import android.util.Log
import androidx.core.content.ContextCompat
import il.co.jaldaza.cemeterynavigation.android.AndroidAppContext
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.serviceArea.DisplayRegion
import il.co.jaldaza.cemeterynavigation.services.serviceArea.RegionId
import il.co.jaldaza.cemeterynavigation.services.serviceArea.ServiceRegionManager

fun getUserRegionIndication(context: Context): Map<String, Any?> {
    // The TelephonyManager lookup is wrapped so that a failure is logged and yields null, so every
    // telephony entry in the map is then null rather than the call throwing.
    val telephonyManager: TelephonyManager? =
        runCatching { ContextCompat.getSystemService(context, TelephonyManager::class.java) }.onFailure { Log.e("getUserRegionIndication", "Failed to get service TelephonyManager", it) }.getOrNull()
    return mapOf(
        "locale" to AndroidAppContext(context).currentLocaleJava().toString(),
        "simCountryIso" to telephonyManager?.simCountryIso,
        "phoneTypeCdma" to telephonyManager?.phoneType?.let { it == TelephonyManager.PHONE_TYPE_CDMA },
        "networkCountryIso" to telephonyManager?.networkCountryIso,
    )
}

/**
 * Makes Israel the active region directly, with no user choice and no icon.
 */
fun _setILRegion() {
    // Sets the active region at once, bypassing any selection made through the manager.
    inject(ServiceRegionManager).setActiveRegion(
        DisplayRegion(id = RegionId("il"), name = "Israel", iconUrl = null)
    )
}
