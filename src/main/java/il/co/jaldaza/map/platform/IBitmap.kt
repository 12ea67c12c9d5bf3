/*
 * Wraps an Android Bitmap so that release recycles it unless the wrapper was marked to prevent
 * release. A lambda-based factory function builds a BitmapCreator.
 */
package il.co.jaldaza.map.platform

import android.graphics.Bitmap

class IBitmap private constructor(
    val bitmap: Bitmap,
    private val preventRelease: Boolean
) {
    constructor(bitmap: Bitmap) : this(bitmap, false)

    fun release() {
        if (!preventRelease) {
            bitmap.recycle()
        }
    }

    /**
     * Returns this if already protected; otherwise returns a new wrapper over the same Bitmap
     * whose release does nothing, so the original wrapper can still recycle it.
     */
    fun preventRelease(): IBitmap =
        if (preventRelease) this else IBitmap(bitmap, true)
}

fun BitmapCreator(create: () -> IBitmap): BitmapCreator = object : BitmapCreator {
    override fun create(): IBitmap = create.invoke()
}
