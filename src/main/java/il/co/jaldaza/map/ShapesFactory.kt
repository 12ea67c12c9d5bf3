package il.co.jaldaza.map

/**
 * draw and drawWithHandle must draw the same objects; draw just drops the handle.
 */
interface ShapesFactory {

    /**
     * Draws map objects on the map.
     * The objects are created based on the data in [options].
     * The returned mutator is used to change their data (e.g. position).
     */
    fun <Mutator> draw(options: ShapeFactoryOptions<out Mutator>): Mutator =
        drawWithHandle(options).mutator

    /**
     * Draws map objects on the map.
     * The objects are created based on the data in [options].
     * The returned [ShapeHandle] is used to change the objects' data (e.g. position).
     */
    fun <Mutator> drawWithHandle(
        options: ShapeFactoryOptions<out Mutator>
    ): ShapeHandle<Mutator>
}
