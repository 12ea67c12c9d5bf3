/*
 * Implements the map model. A shape processor turns shape collections into render shape data and
 * click regions, floor areas are projected into map rectangles, and textures and styles are
 * registered for later lookup. Shape additions and removals are queued in an ActionsBatch and
 * applied only when the shapes traversal runs, so the list is changed by the thread that reads it.
 * Each shape change calls the listener. Clicks, floor areas and textures are changed while holding
 * the model's own monitor via withModelLock, and clicks are read under it too. initStyles must run
 * once before the shapes factory resolves any style.
 */
package il.co.jaldaza.map.model

import il.co.jaldaza.map.AdvancedMapModel
import il.co.jaldaza.map.Color
import il.co.jaldaza.map.Disposable
import il.co.jaldaza.map.Logger
import il.co.jaldaza.map.logError
import il.co.jaldaza.map.MapSettings
import il.co.jaldaza.map.Rectangle
import il.co.jaldaza.map.ShapesFactory
import il.co.jaldaza.map.gl.DisposableLifetime
import il.co.jaldaza.map.gl.ShapeData
import il.co.jaldaza.map.gl.TextureProviderImpl
import il.co.jaldaza.map.gl.lateOf
import il.co.jaldaza.map.platform.BitmapCreator
import il.co.jaldaza.map.platform.PlatformProvider
import il.co.jaldaza.map.shapes.FloorArea
import il.co.jaldaza.map.shapes.MapShape
import il.co.jaldaza.map.shapes.MapStyle
import il.co.jaldaza.map.shapesProcessor.ShapeProcessor
import il.co.jaldaza.map.shapesProcessor.ShapeProcessor3
import il.co.jaldaza.map.utils.SortedList
import il.co.jaldaza.map.utils.Traversable
import il.co.jaldaza.map.view.ClickData
import il.co.jaldaza.map.view.MapFloorArea

internal class MapModelImpl(
    platformProvider: PlatformProvider,
    override val mapSettings: MapSettings,
) : AdvancedMapModel, InternalMapModel {

    private var mapModelListener: InternalMapModel.MapModelListener? = null
    /**
     * Set once by initStyles. The shapesFactory lambda reads it, so a style lookup before
     * initStyles fails as an uninitialized lateinit.
     */
    private lateinit var styles: (String) -> MapStyle?

    private val logger = platformProvider.logger

    private val textures: HashMap<String, BitmapCreator> = HashMap()

    /**
     * Textures are looked up by id in the textures map when the provider asks for them, not copied
     * here.
     */
    private val textureProvider = TextureProviderImpl(
        platformProvider.textBitmapFactory,
        { id -> lateOf(textures[id]) },
        logger,
    )

    private val processor: ShapeProcessor = ShapeProcessor3(
        mapSettings.mapProjection,
        platformProvider.textBitmapFactory,
        textureProvider,
    )

    // Shapes are kept ordered by z-index
    internal val _shapes = SortedList<ShapeData>(Comparator { o1, o2 ->
        o1.filteringData.zIndex - o2.filteringData.zIndex
    })
    internal val _clicks = ArrayList<ClickData>()
    private val _floorAreas = ArrayList<MapFloorArea>()

    internal val shapesBatch = ActionsBatch()

    override val shapes = object : Traversable<ShapeData> {
        override fun traverse(action: (ShapeData) -> Unit) {
            // Applies all queued adds and removals first, so the loop sees every change batched
            // before this call.
            shapesBatch.execute()
            for (i in _shapes.indices) action(_shapes[i])
        }
    }

    override val clicks = SyncTraversable(_clicks)

    override val floorAreas = SimpleTraversable(_floorAreas)

    override fun addTexture(id: String, bitmap: BitmapCreator) {
        withModelLock { textures[id] = bitmap }
    }

    private var _backgroundColor: Color = Color.CYAN

    override var backgroundColor: Color
        get() = _backgroundColor
        set(color) {
            _backgroundColor = color
        }

    override fun addFloorAreas(floorAreas: List<FloorArea>): Disposable = withModelLock {

        val mapFloorAreas = floorAreas.map { area ->
            val (x1, y1) = mapSettings.mapProjection.run { locationToMap(area.location1) }
            val (x2, y2) = mapSettings.mapProjection.run { locationToMap(area.location2) }

            MapFloorArea(Rectangle(x1, y1, x2, y2), area.floorRange)
        }

        _floorAreas += mapFloorAreas

        // Disposing removes the areas built by this call from the floor-area list.
        return Disposable { _floorAreas.removeAll(mapFloorAreas) }
    }

    override fun addShapes(shapes: Collection<MapShape>): Disposable {
        val lifetime = DisposableLifetime()
        val result = processor.process(shapes, lifetime)

        // Only queued: _shapes changes when shapes.traverse next runs, not on this thread.
        shapesBatch.batch { _shapes += result.shapes }
        notifyChange()

        // _clicks is changed under withModelLock, as SyncTraversable.traverse reads it under
        // the lock.
        withModelLock { _clicks += result.clicks }
        result.error.forEach { logger.logError(Logger.Stage.shapeProcessing, it) }

        return Disposable {
            // The lifetime is disposed in the same batched action, right after these shapes leave
            // _shapes, so a traversal never meets shapes whose lifetime has ended.
            shapesBatch.batch {
                _shapes -= result.shapes
                lifetime.dispose()
            }
            notifyChange()
            withModelLock { _clicks -= result.clicks }
        }
    }

    /**
     * An unknown style id throws NoSuchElementException. The factory's change callback reuses
     * notifyChange.
     */
    override val shapesFactory: ShapesFactory =
        ShapesFactoryImpl(platformProvider, mapSettings.mapProjection, { notifyChange() }, this) { id ->
            styles(id)
            ?: throw NoSuchElementException("No style '$id'")
        }

    override fun initStyles(styles: (String) -> MapStyle?) {
        // Styles may be set only once, and a second call throws.
        if (this::styles.isInitialized) {
            throw IllegalArgumentException("Styles has already been initialized.")
        }

        this.styles = styles
    }

    override fun setModelChangeListener(listener: InternalMapModel.MapModelListener?) {
        mapModelListener = listener
    }

    internal fun notifyChange() {
        mapModelListener?.onAnyChange()
    }

    /**
     * traverse holds the model lock; iterator() iterates a copy taken under it.
     */
    inner class SyncTraversable<E>(private val list: List<E>) : Traversable<E>, Iterable<E> {
        override fun traverse(action: (E) -> Unit): Unit =
            withModelLock { for (i in list.indices) action(list[i]) }

        /**
         * Callers iterate a snapshot, so later changes to _clicks do not affect an iteration in
         * progress.
         */
        override fun iterator() = withModelLock { ArrayList(list) }.iterator()
    }

    class SimpleTraversable<E>(private val list: List<E>) : Traversable<E>, Iterable<E> {
        override fun traverse(action: (E) -> Unit) {
            // No locking: traversal reads the list directly.
            for (i in list.indices) action(list[i])
        }

        override fun iterator() = list.iterator()
    }
}
