/*
 * Implements SharedPreferences on top of a Writer, keeping one Mutable per name in a map so
 * repeated lookups of a name return the same object. A plain property reads its value from the
 * Writer once, when it is created, and then serves it from memory. Each set updates memory,
 * notifies onChange subscribers and triggers a retryable write on appCoroutineScope. A timed
 * property wraps a plain property that holds TimeoutValue.
 */
package il.co.jaldaza.cemeterynavigation.services.sharedPreferences.impl

import il.co.jaldaza.cemeterynavigation.appCoroutineScope
import il.co.jaldaza.cemeterynavigation.services.sharedPreferences.SharedPreferences
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.Refreshable
import il.co.jaldaza.kmp.reactive.Subject
import il.co.jaldaza.kmp.reactive.manualRetryable
import il.co.jaldaza.kmp.time.Clock
import il.co.jaldaza.kmp.time.Duration
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Success
import il.co.jaldaza.mobile.utils.fetch.Try
import il.co.jaldaza.mobile.utils.fetch.newFailureOrThrowUI
import kotlinx.serialization.KSerializer

/**
 * A [SharedPreferences] that caches properties in a [HashMap] and calls write only when a property changes.
 * */
internal class WriterSharePreferences(
    private val writer: WriterSharePreferencesService.Writer,
    private val clock: Clock,
) : SharedPreferences {

    /**
     * Keyed by name only, so a serializer passed on a later lookup is not used once an entry
     * exists.
     */
    private val map = HashMap<String, Mutable<*>>()

    override fun <T : Any> property(
        name: String,
        serializer: KSerializer<T>
    ): Mutable<T?> {
        if (name !in map) {
            map[name] = Property(
                name,
                serializer,
            )
        }
        return map[name] as Mutable<T?>
    }

    override fun <T : Any> timeoutProperty(
        name: String,
        serializer: KSerializer<T>,
        duration: Duration,
    ): Mutable<T?> {
        if (name !in map) {
            // The inner property() call first stores a Property under this name, then this
            // assignment replaces it with the wrapper. After that, the map holds only the
            // TimeoutMutable for this name.
            map[name] =
                TimeoutMutable(
                    property(name, TimeoutValue.serializer(serializer)),
                    duration,
                    clock,
                )
        }
        return map[name] as TimeoutMutable<T>
    }

    private inner class Property<T : Any>(val name: String, val serializer: KSerializer<T>) :
        Mutable<T?> {

        /**
         * The lambda reads value only when it runs, so it writes whatever value is current at that
         * time.
         */
        private val writeRefreshable: Refreshable<Unit> = appCoroutineScope.manualRetryable {
            writer.write(name, serializer as KSerializer<T?>, value)
        }

        // a failed read starts the property empty
        private var storedValue: T? = run {
            val result: Try<T?> = try {
                Success(writer.read(name, serializer))
            } catch (e: Throwable) {
                newFailureOrThrowUI(e)
            }
            when (result) {
                is Success -> result.result
                is Failure -> null
            }
        }

        override var value: T?
            get() = storedValue
            set(value) {
                // Memory is updated before notifying and writing, so subscribers and the write
                // both see the new value.
                storedValue = value
                onChange(value)
                writeRefreshable.refresh()
            }

        override fun currentValue(): T? = value

        override val onChange: Subject<T?> = Subject()
    }
}
