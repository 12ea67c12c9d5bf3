/*
 * Backs delegated extension properties with a value per receiver in a WeakHashMap, creating a
 * default on first read.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.broadcastEvent

import java.util.WeakHashMap
import kotlin.reflect.KProperty

// Per-receiver storage for delegated extension properties, weakly keyed by the receiver.
internal class ExtensionField<O, T : Any>(private val createDefault: (O) -> T) {
    constructor(defaultValue: T) : this({ defaultValue })

    private val map = WeakHashMap<O, T>()
    /**
     * An entry disappears once its receiver is collected, so a later read creates a fresh default.
     */
    operator fun getValue(thisRef: O, property: KProperty<*>): T =
        map[thisRef] ?: createDefault(thisRef).also { map[thisRef] = it }

    operator fun setValue(thisRef: O, property: KProperty<*>, value: T) {
        map[thisRef] = value
    }
}
