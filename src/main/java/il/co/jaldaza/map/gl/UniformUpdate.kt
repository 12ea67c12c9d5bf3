/*
 * Single-method callback that writes values into render data for a screen update.
 */
package il.co.jaldaza.map.gl

fun interface UniformUpdate {
    fun applyTo(uniforms: MutableShapeRenderData, screen: ShapeUpdateScreen)
}
