/*
 * Keeps the dialog's input and derives from it the ClickInfo to show, which is exposed as poi. The
 * input starts as null, and deriving from null throws, so init has to set the input before poi
 * gives a value. Setting a new input reruns the derivation.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.clickInfoDialog

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.data.Poi
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.autoRetryableBy

internal class ClickInfoViewModel() : BaseViewModel() {
    private val inputLive: Mutable<ClickInfoInput?> = MutableLiveData(null)

    fun init(poiId: ClickInfoInput) {
        inputLive.value = poiId
    }

    private val dataRepo: DataRepo = inject(DataRepo)

    /**
     * A ready ClickInfo is passed through as it is. An id is looked up in DataRepo, and when no
     * entity is found the result is null rather than an error.
     */
    val poi = autoRetryableBy(inputLive) { input ->
        when (input) {
            null -> throw IllegalStateException("input has not been initialized.")
            is ClickInfoInput.ofInfo -> input.clickInfo
            is ClickInfoInput.ofPoiId ->
                (dataRepo.getEntityOrNull(input.poiId) as Poi?)?.let(ClickInfo::ofPoi)
        }
    }
}
