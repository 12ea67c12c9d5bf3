/*
 * Caches one request per image id and loads its bitmap lazily through the suspend load function.
 * lateBitmapCreatorOf returns the shared Request and reads ifAvailable once, which starts a load
 * when none has run or the last one failed. On completion the request stores its result, calls
 * onAnyLoad or onFailedToLoad, and keeps errorsCount equal to the number of requests whose latest
 * load failed.
 */
package il.co.jaldaza.map.gl

import il.co.jaldaza.map.platform.BitmapCreator
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

internal class TextureLoader(
    private val load: suspend (id: String) -> BitmapCreator,
    private val onAnyLoad: () -> Unit,
    private val onFailedToLoad: (id: String, t: Throwable) -> Unit
) {
    /**
     * Changed only through setHasError, so each request adds at most one.
     */
    private var errorsCount = 0

    private fun count(add: Boolean) {
        if (add) errorsCount++
        else errorsCount--
    }

    private val map: HashMap<String, Request> = HashMap()


    fun lateBitmapCreatorOf(id: String): Late<BitmapCreator> {
        return map.getOrPut(id) { Request(id) }.also {
            // Reading the property starts the first load as a side effect; the value is discarded.
            it.ifAvailable
        }
    }

    inner class Request(val id: String) : Late<BitmapCreator> {
        var fetch: Fetch<BitmapCreator>? = null
            private set

        private var hasError = false

        internal fun setHasError(value: Boolean) {
            // Only a change of state adjusts errorsCount: two failures in a row count once, and a
            // later success removes that count.
            if (hasError == value) return
            hasError = value
            this@TextureLoader.count(value)
        }

        private fun launch() {
            if (fetch == Fetch.Loading) return
            // Set before starting, so a load that completes without suspending overwrites it with
            // its result.
            fetch = Fetch.Loading
            load.startCoroutine(
                id,
                object : Continuation<BitmapCreator> {
                    override val context: CoroutineContext = EmptyCoroutineContext

                    override fun resumeWith(result: Result<BitmapCreator>) {
                        result.fold(
                            onSuccess = {
                                fetch = Fetch.Success(it)
                                onAnyLoad()
                                setHasError(false)
                            },
                            onFailure = {
                                fetch = Fetch.Failure
                                onFailedToLoad(id, it)
                                setHasError(true)
                            }
                        )
                    }
                }
            )

        }

        override val ifAvailable: BitmapCreator? get() {
            val fetch = fetch
            return when (fetch) {
                null -> {
                    launch()
                    null
                }
                is Fetch.Failure -> {
                    launch()
                    null
                }
                Fetch.Loading -> null
                is Fetch.Success -> fetch.value
            }
        }


    }
}
