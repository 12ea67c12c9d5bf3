package il.co.jaldaza.map.shapes

import il.co.jaldaza.map.Color

/**
 * Values are copied from the builder once, so changing the builder after build does not affect
 * this style.
 */
class TextStyle(builder: Builder) : MapStyle(builder, "Text") {
    val size: Double = builder.size
    val color: Color = builder.color
    val alignment: Alignment = builder.alignment
    val strokeWidth = builder.strokeWidth
    val strokeColor: Color = builder.strokeColor
    val isBold: Boolean = builder.isBold

    enum class Alignment {
        Left,
        Center,
        Right
    }

    class Builder : MapStyle.Builder(DrawingType.OnView) {
        /**
         * text bold
         */
        var isBold = false

        /**
         * if set to greater then 0, the text will have a stroke around
         * in the given width
         */
        var strokeWidth = 0.0

        /**
         * Default is 12.0
         */
        var size: Double = 12.0

        /**
         * default is [Color.BLACK]
         */
        var color : Color = Color.BLACK

        var alignment: Alignment = Alignment.Center

        /**
         * Default is complementary color
         */
        var strokeColor = Color(
            1f - color.red,
            1f - color.green,
            1f - color.blue
        )

        override fun build(): TextStyle {
            return TextStyle(this)
        }
    }

    companion object {
        /**
         * Runs the configuration block on a fresh builder, then builds the style from it.
         */
        inline fun build(action: @MapDsl Builder.() -> Unit): TextStyle {
            val builder = Builder()
            action(builder)
            return builder.build()
        }
    }
}
