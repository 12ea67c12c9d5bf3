/*
 * Android entry points that do image fetching and model creation through a new
 * AndroidPlatformProvider built from the given logger and parsing flag.
 */
package il.co.jaldaza.mapdata

import il.co.jaldaza.map.AndroidPlatformProvider
import il.co.jaldaza.map.Logger
import il.co.jaldaza.map.MapModel

suspend fun JaldazaMapData.fetchMissingImages(): JaldazaMapData =
    fetchMissingImages(AndroidPlatformProvider())

fun createMapModel(mapData: JaldazaMapData, logger: Logger? = null, logParsing: Boolean = false): MapModel {
    return AndroidPlatformProvider(logger, logParsing).createMapModel(mapData)
}
