/*
 * Builds the model from the platform provider and settings, returning MapModelImpl behind the
 * interface.
 */
package il.co.jaldaza.map

import il.co.jaldaza.map.model.MapModelImpl
import il.co.jaldaza.map.platform.PlatformProvider

fun createMapModel(
    platformProvider: PlatformProvider,
    mapSettings: MapSettings
): MapModel = MapModelImpl(
    platformProvider = platformProvider,
    mapSettings = mapSettings
)
