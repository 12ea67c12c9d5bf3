package il.co.jaldaza.cemeterynavigation.ui

import il.co.jaldaza.mobile.utils.Option
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Delegate that can be set once. Setting it again with an equal value is allowed; a different
 * value fails. Reading it before it is set fails.
 */
private fun <T> lateinitSingle(): ReadWriteProperty<Any?, T> {
    return object : ReadWriteProperty<Any?, T> {
        /**
         * An Option is used instead of null so that T may itself be nullable and null still counts
         * as set.
         */
        private var valueOption = Option.empty<T>()

        override fun getValue(thisRef: Any?, property: KProperty<*>): T {
            check(valueOption.isPresent) {
                "property ${property.name} has not been initialized"
            }
            return valueOption.getOrThrow()
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            if(!valueOption.isPresent) {
                valueOption = Option.of(value)
            } else {
                check(valueOption.contains(value)) {
                    "'${property.name}' is already initialized with different value."
                }
            }
        }
    }
}
