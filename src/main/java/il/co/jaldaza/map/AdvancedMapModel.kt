package il.co.jaldaza.map

import il.co.jaldaza.map.platform.BitmapCreator
import il.co.jaldaza.map.shapes.FloorArea
import il.co.jaldaza.map.shapes.MapShape
import il.co.jaldaza.map.shapes.MapStyle

/**
 * Extends MapModel with styling, textures, shapes and floor areas; each add returns a Disposable
 * that undoes it.
 */
interface AdvancedMapModel : MapModel {
    /**
     * Initializes the styles for the map shapes.
     *
     * @param styles A function that takes a style ID and returns the corresponding [MapStyle].
     */
    fun initStyles(styles: (String) -> MapStyle?)

    /**
     * Adds a texture to the map.
     *
     * @param id The ID of the texture to add.
     * @param bitmap A [BitmapCreator] instance that creates the Bitmap for the texture.
     */
    fun addTexture(id: String, bitmap: BitmapCreator)

    /**
     * Adds a single shape to the map.
     *
     * @param shape The [MapShape] to add.
     * @return A [Disposable] that can be used to remove the shape from the map.
     */
    fun addShape(shape: MapShape): Disposable = addShapes(listOf(shape))

    /**
     * Adds a collection of shapes to the map.
     *
     * @param shapes A [Collection] of [MapShape]s to add.
     * @return A [Disposable] that can be used to remove all the added shapes from the map.
     */
    fun addShapes(shapes: Collection<MapShape>): Disposable

    /**
     * Adds a list of floor areas to the map.
     *
     * @param floorAreas A [List] of [FloorArea]s to add.
     * @return A [Disposable] that can be used to remove all the added floor areas from the map.
     */
    fun addFloorAreas(floorAreas: List<FloorArea>): Disposable

    /**
     * The background color of the map.
     */
    var backgroundColor: Color
}
