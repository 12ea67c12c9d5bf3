/*
 * Maps the stored integer state to Completed (0) or Working (1); ofIntValue throws
 * IllegalArgumentException for any other value.
 */
package il.co.jaldaza.cemeterynavigation.services.resources.impl

internal enum class ResourcesState(val intValue: Int) {
    Completed(0),
    Working(1),
    ;

    companion object {
        fun ofIntValue(intValue: Int): ResourcesState {
            return when (intValue) {
                0 -> Completed
                1 -> Working
                else -> throw IllegalArgumentException("No value for $intValue")
            }
        }
    }
}
