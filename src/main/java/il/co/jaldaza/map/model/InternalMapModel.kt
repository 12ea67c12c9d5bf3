package il.co.jaldaza.map.model

import il.co.jaldaza.map.Color
import il.co.jaldaza.map.MapSettings
import il.co.jaldaza.map.gl.ShapeData
import il.co.jaldaza.map.utils.Traversable
import il.co.jaldaza.map.view.ClickData
import il.co.jaldaza.map.view.MapFloorArea

/**
 * Only for internal (inside map module) use.
 * Model is responsible for all operations on map (such as: adding/removing shapes and floor areas)
 * and delivering them to renderer in a thread safe manner.
 */
interface InternalMapModel {
    val mapSettings: MapSettings

    val clicks: Iterable<ClickData>

    val shapes: Traversable<ShapeData>

    val backgroundColor: Color

    val floorAreas: Traversable<MapFloorArea>

    /**
     * Passing null removes the current listener.
     */
    fun setModelChangeListener(listener: MapModelListener?)

    /**
     * Called on any change to shapes or style-driven data; receivers typically request a redraw.
     */
    interface MapModelListener {
        fun onAnyChange()
    }
}
