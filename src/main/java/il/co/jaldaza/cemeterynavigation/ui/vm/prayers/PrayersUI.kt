/*
 * Contract for a prayer screen: observable prayer text, nusah and prayer types, each with its own
 * setter, plus a URL built from them.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.prayers

import il.co.jaldaza.cemeterynavigation.data.PrayerSet
import il.co.jaldaza.kmp.reactive.LiveData

interface PrayersUI {

    val prayerTypesList: List<PrayerSet.PrayerType>

    val prayerText: LiveData<String>

    fun setPrayerText(text: String)

    val prayerNusah: LiveData<PrayerSet.Nusah>

    fun selectNusah(nusah: PrayerSet.Nusah)

    val prayerTypes: LiveData<List<PrayerSet.PrayerType>>

    fun setPrayerTypes(types: Collection<PrayerSet.PrayerType>)

    val prayersUrl: LiveData<String?>
}
