/*
 * Adapts a Matrices instance to MapProgram.MatricesSource by reading its fields on each access, so
 * values follow the latest setBy.
 */
package il.co.jaldaza.map.matrices

import il.co.jaldaza.map.gl.MapProgram

class DelegateMatricesSource(private val matrices: Matrices) : MapProgram.MatricesSource {
    /**
     * Supplies the rotation-only matrix, which leaves zoom scale out.
     */
    override val centerViewMatrix: FloatArray
        get() = matrices.centerViewRotationOnlyMatrix
    override val viewGLMatrix: FloatArray
        get() = matrices.viewGLMatrix
    override val scale: Double
        get() = matrices.scale
    override val cameraX: Double get() = matrices.cameraX
    override val cameraY: Double get() = matrices.cameraY
    override val floor get() = matrices.floor
}
