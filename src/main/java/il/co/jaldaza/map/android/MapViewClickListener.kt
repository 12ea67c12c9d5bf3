/*
 * Callbacks for the start of a touch move and for clicks on the map view.
 */
package il.co.jaldaza.map.android

interface MapViewClickListener {
    fun onMoveStart()
    fun onClick(event: MapViewClickEvent)
}
