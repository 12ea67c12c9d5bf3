package il.co.jaldaza.map.shapes

import il.co.jaldaza.map.toZoomLevel

/**
 * This is used to describe map style parameters which may depend on the current map
 * scaling.
 */
sealed class Size: ISize {

    /**
     * A positive, negative or zero number
     */
    internal abstract val sign: Int

    protected abstract operator fun times(other: Double): Size

    companion object {
        fun fixed(size: Double): Size {
            return FixedSize(size)
        }

        fun scaled(size: Double, level: Int): Size {
            return ScaledSize(size, level.toZoomLevel())
        }

        fun zero(): Size {
            return ZeroSize
        }

        fun one(): Size {
            return OneSize
        }
    }
}

/**
 * Shared instances, so zero() and one() always return the same object.
 */
private val ZeroSize: Size = Size.fixed(0.0)

private val OneSize: Size = Size.fixed(1.0)

/**
 * Adapts a plain function into an ISize, letting a size be computed lazily from another one.
 */
fun ISize(at: (Double) -> Double) : ISize {
    return object : ISize {
        override fun at(scale: Double) = at.invoke(scale)
    }
}
