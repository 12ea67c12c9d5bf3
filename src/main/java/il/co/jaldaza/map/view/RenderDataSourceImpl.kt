/*
 * Feeds the GL program what it needs for one frame: matrices built from the camera position, the
 * model's background colour and a filtered shape list. update must run before any member is read,
 * because shapes and the model are lateinit until then.
 */
package il.co.jaldaza.map.view

import il.co.jaldaza.map.CameraPosition
import il.co.jaldaza.map.Color
import il.co.jaldaza.map.Logger
import il.co.jaldaza.map.MapSettings
import il.co.jaldaza.map.gl.MapProgram
import il.co.jaldaza.map.gl.ShapeData
import il.co.jaldaza.map.matrices.DelegateMatricesSource
import il.co.jaldaza.map.matrices.Matrices
import il.co.jaldaza.map.model.InternalMapModel
import il.co.jaldaza.map.utils.Traversable

class RenderDataSourceImpl(private val logger: Logger): MapProgram.RenderDataSource {
    private val renderMatrices = Matrices()
    override lateinit var shapes: Traversable<ShapeData>
    private lateinit var internalMapModel: InternalMapModel

    override val clearColor: Color
        get() = internalMapModel.backgroundColor

    override fun log(message: String) {
        logger.logError(Logger.Stage.drawing, message)
    }

    fun update(
            cameraPosition: CameraPosition, internalMapModel: InternalMapModel, mapSettings: MapSettings
    ) {
        // The model is set before the matrices, but Shapes holds renderMatrices itself, so both
        // orders see the same final matrices when shapes are traversed.
        updateModel(internalMapModel)
        renderMatrices.setBy(cameraPosition, mapSettings.mapProjection)
    }

    private fun updateModel(internalMapModel: InternalMapModel) {
        // Compared by identity, so Shapes is rebuilt only when a different model object arrives,
        // not on every frame.
        val needUpdate = !this::internalMapModel.isInitialized || this.internalMapModel !== internalMapModel
        if (needUpdate) {
            this.internalMapModel = internalMapModel
            shapes = Shapes(renderMatrices, internalMapModel.shapes)
        }
    }

    /**
     * Delegates to renderMatrices, so it reflects each setBy done in update.
     */
    override val matricesSource = DelegateMatricesSource(renderMatrices)
}
