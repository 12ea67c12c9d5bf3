/*
 * Renders a map model once into whatever GL context is current, outside any view. The camera is
 * fitted to the given bounds or else the model's map bounds, at the given zoom or else its maximum
 * scale. The output size follows that camera's aspect ratio, with neither side larger than
 * imageSize.
 */
@file:JvmName("ManualRenderKt")

package il.co.jaldaza.map.android

import android.util.Log
import il.co.jaldaza.map.Logger
import il.co.jaldaza.map.MapModel
import il.co.jaldaza.map.MutableCameraPosition
import il.co.jaldaza.map.Rectangle
import il.co.jaldaza.map.android.gl.AndroidGLContext
import il.co.jaldaza.map.gl.MapProgram
import il.co.jaldaza.map.model.InternalMapModel
import il.co.jaldaza.map.setMapRectangle
import il.co.jaldaza.map.view.RenderDataSourceImpl
import kotlin.math.min

/**
 * Renders [model] into the current GL context and returns the rendered width and height in pixels.
 */
fun manualRender(model: MapModel, imageSize: Int, bounds: Rectangle? = null, zoom: Double? = null): IntArray {
    val logger = object : Logger {
        override fun logError(stage: Logger.Stage, message: String, error: Throwable?) {
            Log.e("ManualRender", "error on $stage: $message", error)
        }
    }
    // This cast throws ClassCastException for any MapModel that is not an InternalMapModel, and
    // level0MapBounds does the same.
    model as InternalMapModel
    val mapSettings = model.mapSettings
    val projection = mapSettings.mapProjection
    val rect = bounds ?: mapSettings.mapBounds
    val cameraPosition = MutableCameraPosition()
    cameraPosition.setMapRectangle(rect, zoom ?: mapSettings.maxScale, projection)
    val aspect = cameraPosition.viewHeight / cameraPosition.viewWidth
    val width0 = imageSize.toDouble()
    val height0 = (width0 * aspect)
    // k shrinks both sides so that neither exceeds imageSize. For example, imageSize 512 with
    // aspect 2 gives height0 1024 and k 0.5, so the result is 256 by 512.
    val k = min(1.0, min(imageSize/width0, imageSize/height0))
    val width = (width0 * k).toInt()
    val height = (height0 * k).toInt()
    val renderDataSource = RenderDataSourceImpl(logger)
    val modelDataSource = model as InternalMapModel
    renderDataSource.update(cameraPosition, modelDataSource, mapSettings)
    val gl = AndroidGLContext()
    gl.viewport(0,0,width,height)
    val program = MapProgram(gl)
    program.render(renderDataSource)
    return intArrayOf(width, height)
}

fun level0MapBounds(model: MapModel): Rectangle {
    model as InternalMapModel
    return model.mapSettings.mapBounds
}
