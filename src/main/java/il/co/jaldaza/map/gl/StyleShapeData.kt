/*
 * Builds ShapeData from small pieces: filtering data taken from a MapStyle, lambdas wrapped as
 * UniformUpdate, and Screening objects that yield render data for a screen. Render data flows from
 * ShapeData.getRenderData to a Screening's forScreen. For scalingShapeRenderData, that call resets
 * one shared mutable object and reapplies the uniform update, texture and vertex data. Because
 * every call returns that same object, a caller must finish with one screen's result before
 * requesting another.
 */
package il.co.jaldaza.map.gl

import il.co.jaldaza.map.Floor
import il.co.jaldaza.map.toZoomLevel
import il.co.jaldaza.map.shapes.MapStyle
import il.co.jaldaza.map.view.IntersectionArea

/**
 * zIndex defaults to the style's own but can be overridden; both zoom limits pass through
 * toZoomLevel.
 */
internal fun StyleFilteringData(style: MapStyle, floor: Floor, zIndex: Int = style.zIndex): SimpleFilteringData =
    SimpleFilteringData(
        zIndex = zIndex,
        minZoomLevel = style.minZoomLevel.toZoomLevel(),
        maxZoomLevel = style.maxZoomLevel.toZoomLevel(),
        floor = floor
    )

internal fun MutableShapeRenderData.updateBy(update: UniformUpdate, state: ShapeUpdateScreen) = update.applyTo(this, state)

/**
 * Passes only the screen's scale to the block, for updates that do not depend on the floor.
 */
internal fun scaleUniformUpdate(block: (MutableShapeRenderData, scale: Double) -> Unit) = object : UniformUpdate {
    override fun applyTo(uniforms: MutableShapeRenderData, screen: ShapeUpdateScreen) = block.invoke(uniforms, screen.scale)
}

internal fun UniformUpdate(block: (uniforms: MutableShapeRenderData, screen: ShapeUpdateScreen) -> Unit): UniformUpdate = object : UniformUpdate {
    override fun applyTo(uniforms: MutableShapeRenderData, screen: ShapeUpdateScreen) = block(uniforms, screen)
}

internal fun <T> fixedScreening(value: T): Screening<T> = object : Screening<T> {
    override fun forScreen(screen: ShapeUpdateScreen): T = value
}

internal fun ShapeData(
    filteringData: ShapeFilteringData,
    renderData: Screening<ShapeRenderData>,
    intersectionArea: IntersectionArea? = null
): ShapeData = object : ShapeData {
    override val filteringData: ShapeFilteringData get() = filteringData
    override fun getRenderData(screen: ShapeUpdateScreen): ShapeRenderData = renderData.forScreen(screen)
    override val intersectionArea: IntersectionArea? get() = intersectionArea
}

// region Building blocks for ShapeRenderData

/**
 * Render data that is reset and rebuilt from [uniforms], [textureRef] and [vertexData] for every screen.
 * [description] is used in the warning and in toString; a no-argument function is invoked for it.
 */
internal fun scalingShapeRenderData(
    uniforms: UniformUpdate,
    textureRef: ShapeTexture? = null,
    vertexData: Screening<VertexData2>? = null,
    description: Any? = null
): Screening<ShapeRenderData> {

    // One State exists per scalingShapeRenderData call; it serves as both the Screening and the
    // ShapeRenderData that call returns.
    class State : MutableShapeRenderData(), Screening<ShapeRenderData>, ShapeRenderData {
        private var missingTextureDataWarned = false

        override fun forScreen(screen: ShapeUpdateScreen): ShapeRenderData {
            reset()
            updateBy(uniforms, screen)

            // A null textureRef leaves shapeTexture as reset and the uniform update left it.
            if (textureRef != null) shapeTexture = textureRef

            // Vertex data, when supplied, is recomputed for every screen rather than stored once.
            if (vertexData != null) {
                this.vertexData = vertexData.forScreen(screen)
            } else if (this.vertexData == null && !missingTextureDataWarned) {
                // The description is printed as given; when it is null, this State's toString is
                // used instead.
                println("MAP WARNING: Missing texture data on shape ${description ?: this}")
                missingTextureDataWarned = true
            }

            return this
        }

        override fun toString(): String {
            // A description that is a no-argument function is invoked here; if it returns null,
            // the description itself is used, and hashCode appears only when the description is
            // null.
            val def = (description as? () -> Any?)?.invoke() ?: description
            return "ScalingShapeRenderData(${def ?: hashCode()})"
        }
    }

    return State()
}
// endregion
