/*
 * Defines a singleton marker object whose string form is its name.
 */
package il.co.jaldaza.navigation.data

internal object NO_VALUE {
    /**
     * Without this override, printing the object would show its class name and hash code.
     */
    override fun toString(): String {
        return "NO_VALUE"
    }
}
