/*
 * Inputs whose identity is a label: equals, hashCode and toString use only the label.
 */
package il.co.jaldaza.navigation.machine

sealed class SingletonNavInput(private val label: String): NavInput() {
    override fun equals(other: Any?) = other === this || other is SingletonNavInput && other.label == label
    override fun hashCode() = label.hashCode()
    override fun toString() = label
}
