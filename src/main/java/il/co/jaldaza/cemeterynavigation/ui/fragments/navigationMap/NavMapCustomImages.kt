package il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap

import android.content.Context
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.toBitmap
import il.co.jaldaza.map.platform.IBitmap

/**
 * hold names and resource ids for all images used in this map inside the app
 */
object NavMapCustomImages {
    /**
     * These names are the keys of the returned image map.
     */
    val myLocationImage = "myLocationImage"
    val debugPositionShapeImage = "debugPositionShapeImage"
    val savedParkingImage = "savedParkingImage"

    private val drawableIds = mapOf(
        // user location
        myLocationImage to R.drawable.navigation_circle,

        // debug marker for the user's position
        debugPositionShapeImage to R.drawable.debug_location_cross,

        // my parking place
        savedParkingImage to R.drawable.ic_parking_place
    )

    /**
     * Throws if any drawable cannot be loaded, naming the missing resource, instead of returning a
     * partial map.
     */
    fun getImages(context: Context): Map<String, IBitmap> =
        drawableIds.mapValues { entry ->
            IBitmap(context.getDrawable(entry.value)?.toBitmap()
                    ?: throw RuntimeException("resource ${context.resources.getResourceName(entry.value)} not found."))
        }
}
