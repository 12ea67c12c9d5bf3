/*
 * Base delegate that reads and writes a property under its own name through extension functions on
 * the owner O. A read of an absent Option throws with bundleName in the message, so the getter
 * never hands back a missing value. Writes pass straight through.
 */
package il.co.jaldaza.cemeterynavigation.ui

import il.co.jaldaza.mobile.utils.Option

import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal abstract class AbstractBundleProperty<in O, T>(private val bundleName: Any) :
        ReadWriteProperty<O, T>,
        ReadOnlyProperty<O, T> {
    final override fun getValue(thisRef: O, property: KProperty<*>): T {
        val value = thisRef.getValue(property.name)
        if (!value.isPresent) {
            throw RuntimeException("$bundleName is missing '${property.name}' value.")
        }
        return value.getOrThrow()
    }

    final override fun setValue(thisRef: O, property: KProperty<*>, value: T) {
        thisRef.setValue(property.name, value)
    }

    abstract fun O.getValue(name: String): Option<T>
    abstract fun O.setValue(name: String, value: T)
}
