package il.co.jaldaza.map

import il.co.jaldaza.map.shapes.TextStyle

interface TextBitmapFactory {
    /**
     * width 0.0 means no width limit beyond the factory's maximum.
     */
    data class Parameters(val text: String, val style: TextStyle, val width: Double = 0.0)

    /**
     * Draws a bitmap using the given parameters.
     */
    fun newTextBitmap(parameters: Parameters): BoundBitmap

    fun measureTextBounds(parameters: Parameters): Rectangle
}
