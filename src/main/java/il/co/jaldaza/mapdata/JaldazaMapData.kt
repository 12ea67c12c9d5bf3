/*
 * Holds parsed map content, namely settings, shapes, floor areas, background color, app-supplied
 * images and app styles, and loads it into a map model. The with methods return new instances that
 * carry extra images or image ids and leave the receiver unchanged. missingImageIds lists every
 * referenced image id that has no supplied image, so a caller can supply those images before
 * addToMapModel registers textures, shapes, floor areas, background and styles.
 */
package il.co.jaldaza.mapdata

import il.co.jaldaza.geo.GeoLocation
import il.co.jaldaza.map.AdvancedMapModel
import il.co.jaldaza.map.Color
import il.co.jaldaza.map.MapModel
import il.co.jaldaza.map.MapSettings
import il.co.jaldaza.map.platform.BitmapCreator
import il.co.jaldaza.map.platform.IBitmap
import il.co.jaldaza.map.shapes.FloorArea
import il.co.jaldaza.map.shapes.GroundImageShape
import il.co.jaldaza.map.shapes.MapShape
import il.co.jaldaza.map.shapes.MapStyle
import il.co.jaldaza.map.shapes.MarkerStyle
import il.co.jaldaza.map.shapes.PolygonStyle
import il.co.jaldaza.map.shapes.PolylineStyle

class JaldazaMapData(
    val settings: MapSettings,
    internal val shapes: List<MapShape>,
    private val additionTextureId: Sequence<String> = emptySequence(),
    val shapesErrors: List<Throwable>,
    internal val floorAreas: List<FloorArea> = emptyList(),
    internal val backgroundColor: Color? = null,
    internal val images: Map<String, BitmapCreator> = emptyMap(), // images supplied by the app, by id
    private val appStyles: Map<String, MapStyle>
) {

    /**
     * Corner order is left-top first, then right-bottom.
     */
    val mapBounds: List<GeoLocation>
        get() = with(settings) { listOf(leftTopLocation, rightBottomLocation) }

    /**
     * With Kotlin map plus, an id present in both maps takes the newly given creator.
     */
    fun withBitmapCreators(images: Map<String, BitmapCreator>) = JaldazaMapData(
        settings, shapes, additionTextureId, shapesErrors, floorAreas, backgroundColor,
        this.images + images,
        appStyles
    )

    fun withImages(images: Map<String, IBitmap>): JaldazaMapData {
        // Each creator returns the same bitmap and calls preventRelease on it every time create
        // runs.
        val imagesCreators = images.mapValues { (_, bitmap) -> object : BitmapCreator { override fun create() = bitmap.preventRelease() } }
        return withBitmapCreators(imagesCreators)
    }

    /**
     * Duplicate ids are harmless, because missingImageIds collects them into a set.
     */
    fun withImageIds(imageIds: Collection<String>) =
        JaldazaMapData(settings, shapes, additionTextureId + imageIds, shapesErrors, floorAreas, backgroundColor, images, appStyles)

    /**
     * Recomputed on every access from the shapes, the app styles, the added ids and the supplied
     * images.
     */
    internal val missingImageIds: Set<String>
        get() {
            val groundImagesSequence = shapes.asSequence()
                .mapNotNull { shape ->
                    when (shape) {
                        is GroundImageShape -> shape.imageId
                        else -> null
                    }
                }
            val shapeStylesSequence = shapes.asSequence()
                .map { shape -> shape.style }
            val appStylesSequence = appStyles.values.asSequence()
            // Null texture, arrow-marker and marker ids are dropped, and styles of any other type
            // contribute no ids.
            val imageIdentifiersSequence = (shapeStylesSequence + appStylesSequence)
                .flatMap { style ->
                    when (style) {
                        is PolygonStyle -> sequenceOf(style.textureImageId)
                        is PolylineStyle -> sequenceOf(style.textureImageId, style.arrowsMarker?.imageId)
                        is MarkerStyle -> sequenceOf(style.imageId)
                        else -> emptySequence()
                    }
                }
                .filterNotNull()

            return HashSet<String>().apply {
                addAll(additionTextureId)
                addAll(groundImagesSequence)
                addAll(imageIdentifiersSequence)
                // If shapes reference a and b and only a has an image, the result is {b}.
                removeAll(images.keys)
            }
        }

    internal fun addToMapModel(c: MapModel) {
        @Suppress("UNCHECKED_CAST")
        val advancedMapModel = c as AdvancedMapModel
        images.forEach { (imagePath, imageCreator) -> advancedMapModel.addTexture(imagePath, imageCreator) }
        advancedMapModel.addShapes(shapes)
        advancedMapModel.addFloorAreas(floorAreas)
        // Cyan is used when no background color was given.
        advancedMapModel.backgroundColor = backgroundColor ?: Color.CYAN
        // A style id with no app style resolves to null.
        advancedMapModel.initStyles { styleId -> appStyles[styleId] }
    }

    companion object {

        fun create(
            settings: MapSettings,
            shapes: List<MapShape>,
            imageIds: Collection<String> = emptyList(),
            floorAreas: List<FloorArea> = emptyList()
        ): JaldazaMapData =
            JaldazaMapData(settings, shapes, imageIds.asSequence(), emptyList(), floorAreas, null, emptyMap(), emptyMap())

        /**
         * Delegates to the top-level parser overload that takes an AbstractJSONObject.
         */
        fun parse(o: AbstractJSONObject): JaldazaMapData = parseJaldazaMapData(o)
    }
}
