/*
 * Base delegate for values kept under the property's name in some argument container, with the
 * storage left to the two abstract name-based methods. A read that finds nothing returns null when
 * nullable and throws otherwise. A write of null throws when not nullable and is skipped when
 * nullable; any other value is forwarded by name.
 */
package il.co.jaldaza.cemeterynavigation.ui

import java.io.Serializable

import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal abstract class AbstractArgumentProperty<in T>(
        private val nullable: Boolean,
        private val objectName: String) :
        ReadWriteProperty<T, Serializable?>,
        ReadOnlyProperty<T, Serializable?> {
    final override fun getValue(thisRef: T,
                                property: KProperty<*>): Serializable? {
        return getValue(thisRef, property.name)
                ?: if (nullable) {
                    null
                } else {
                    throw RuntimeException("$objectName is missing '${property.name}' value.")
                }
    }

    final override fun setValue(thisRef: T,
                                property: KProperty<*>,
                                value: Serializable?) {
        when {
            value == null -> if (!nullable) {
                throw IllegalArgumentException("value of '${property.name}' cannot be null.")
            }
        }
        // A null reaching here is allowed, so nothing is written and any value already stored
        // under that name stays in place.
        if (value == null) {
            return
        }
        setValue(thisRef, property.name, value)
    }

    abstract fun getValue(thisRef: T, name: String): Serializable?
    abstract fun setValue(thisRef: T, name: String, value: Serializable)
}
