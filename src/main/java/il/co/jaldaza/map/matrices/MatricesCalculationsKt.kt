/*
 * Hands out fresh identity matrices copied from shared prototypes, plus the zoom factors used by
 * shape hit tests.
 */
@file:JvmName("MatricesCalculationsKt")

package il.co.jaldaza.map.matrices

private val floatArrayForMatrixProtoType = FloatArray(16).apply {
    for (i in 0..3) {
        // i+i*4 sets indices 0, 5, 10 and 15, the diagonal of a 4x4 array.
        this[i+i*4] = 1f
    }
}
private val doubleArrayForMatrixProtoType = DoubleArray(16).apply {
    floatArrayForMatrixProtoType.forEachIndexed { index, value ->
        this[index] = value.toDouble()
    }
}
internal fun floatArrayForMatrix() = floatArrayForMatrixProtoType.copyOf()
internal fun doubleArrayForMatrix() = doubleArrayForMatrixProtoType.copyOf()

internal fun unscaleForGroundShapes(matrices: Matrices): Double = 1f/matrices.scale
internal fun scaleForViewShapes(matrices: Matrices): Double = 1.0*matrices.scale
