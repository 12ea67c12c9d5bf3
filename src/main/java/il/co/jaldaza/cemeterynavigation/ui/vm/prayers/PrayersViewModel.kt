/*
 * Backs the prayer screen with a view model. Nusah and prayer types are kept together in one
 * persisted setting, and the text lives in memory. Both flow into prayersUrl, which is null until
 * the text and at least one type are set.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.prayers

import il.co.jaldaza.cemeterynavigation.data.PrayerSet
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.sharedPreferences.SharedPreferences
import il.co.jaldaza.cemeterynavigation.services.sharedPreferences.SharedPreferencesService
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.kmp.reactive.withDefault
import il.co.jaldaza.kmp.utils.urlStringOf

class PrayersViewModel(
    text: String?
): BaseViewModel(),
    PrayersUI
{
    private val sharedPreferences: SharedPreferences =
        inject(SharedPreferencesService).bundle("screen-prayers")

    private val defaultPrayerSetting =
        PrayerSet.PrayerSetting(
            nusah = PrayerSet.Nusah.Ashkenazi,
            prayerTypes = setOf(PrayerSet.PrayerType.Tehilim, PrayerSet.PrayerType.Tefilot)
        )

    // Persisted in the screen's preference bundle, with defaultPrayerSetting as the fallback;
    // selectNusah and setPrayerTypes write the whole setting back through it.
    private val prayerSetting: Mutable<PrayerSet.PrayerSetting> =
        sharedPreferences
            .property(name = "savedPrayerSettings", PrayerSet.PrayerSetting.serializer())
            .withDefault(defaultPrayerSetting)

    // A null constructor text becomes "", so prayersUrl starts as null.
    override val prayerText: Mutable<String> =
        MutableLiveData<String>(text ?: "", distinct = true)

    override fun setPrayerText(text: String) { prayerText.value = text }

    override val prayerTypesList: List<PrayerSet.PrayerType>
        get() = PrayerSet.PrayerType.values

    // Sorts by position in prayerTypesList; if that list has Tehilim before Tefilot, the set
    // {Tefilot, Tehilim} sorts as Tehilim, Tefilot, and a missing type gets index -1 and sorts
    // first.
    private val prayerTypeComparator = compareBy<PrayerSet.PrayerType>(prayerTypesList::indexOf)

    // Each read builds a new mapped LiveData.
    override val prayerNusah: LiveData<PrayerSet.Nusah>
        get() = prayerSetting.map { it.nusah }

    override fun selectNusah(nusah: PrayerSet.Nusah) {
        prayerSetting.value = prayerSetting.value.copy(nusah = nusah)
    }

    override val prayerTypes: LiveData<List<PrayerSet.PrayerType>>
        get() = prayerSetting.map { it.prayerTypes.sortedWith(prayerTypeComparator) }

    override fun setPrayerTypes(types: Collection<PrayerSet.PrayerType>) {
        // toSet drops duplicates, and an empty collection turns prayersUrl to null.
        prayerSetting.value = prayerSetting.value.copy(prayerTypes = types.toSet())
    }

    override val prayersUrl: LiveData<String?> =
        combine(prayerText, prayerSetting) {
            prayerText, prayerSetting ->
                if (prayerText.isEmpty() || prayerSetting.isEmpty()) null else
                urlStringOf(
                    url = "https://contentpages.example/Prayers.html",
                    parameters = mapOf(
                        "name" to prayerText,
                        "pray_type" to prayerSetting.prayerTypes.joinToString(",") { it.apiName },
                        "nosah" to "${prayerSetting.nusah.id}"
                    )
                )
        }
}

/**
 * A setting counts as empty only when it has no prayer types, whatever its nusah.
 */
private fun PrayerSet.PrayerSetting.isEmpty(): Boolean {
    return prayerTypes.isEmpty()
}
