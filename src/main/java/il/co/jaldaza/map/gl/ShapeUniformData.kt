package il.co.jaldaza.map.gl

import il.co.jaldaza.map.Color

/**
 * Per-draw shader inputs. The offset values are already scaled to the current screen.
 */
interface ShapeUniformData {

    val textureSizeS: Double
    val textureSizeT: Double

    val positionX: Double
    val positionY: Double

    val offsetStopColor1: Double
    val offsetStopClipping: Double
    val offsetScale: Double

    val rotation: Float

    val isOnGround: Boolean

    val color: Color?
    val color2: Color?

    val opacityFactor: Double
}

/**
 * Stop offset that is never reached: the shader's squared-offset test never passes it.
 */
const val offsetNoStop = Double.POSITIVE_INFINITY
