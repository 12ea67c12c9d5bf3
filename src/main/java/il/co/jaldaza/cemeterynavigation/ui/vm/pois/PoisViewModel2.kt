/*
 * Supplies a property delegate that can be written once. Reading it before the first write throws.
 * The first write stores the value. Later writes must carry an equal value.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.pois

import il.co.jaldaza.mobile.utils.Option
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

private fun <T> lateinitSingle(): ReadWriteProperty<Any?, T> {
    return object: ReadWriteProperty<Any?, T> {
        private var valueOption: Option<T> = Option.empty()

        override operator fun getValue(thisRef: Any?, property: KProperty<*>): T =
            if (!valueOption.isPresent) error("property ${property.name} has not been initialized")
            else valueOption.getOrThrow()

        override operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            with (valueOption) {
                when {
                    !isPresent -> valueOption = Option.of(value)
                    // A repeated write with the stored value does nothing, while a different value
                    // throws; the check uses Option.contains.
                    !contains(value) -> error("'${property.name}' is already initialized with different value.")
                    else -> 0
                }
            }
         }
    }
}
