/*
 * Keeps the array only for its size and is itself an (Int) -> Unit callback.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource.impl

/**
 * Turns a byte index into a progress fraction; for 512 of 2048 bytes it reports 0.25.
 */
internal class FileProgress(
    val onProgress: (Double) -> Unit,
    val bytes: ByteArray
) : ((Int) -> Unit) {
    /**
     * Indices are not clamped, so an index beyond the size gives more than 1.
     */
    override fun invoke(index: Int) {
        // With an empty array the division is 0/0.0, so progress is NaN rather than zero.
        onProgress(index.toDouble() / bytes.size)
    }
}
