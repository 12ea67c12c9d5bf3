/*
 * Builds a MapModel from parsed map data through a PlatformProvider. The suspending path first
 * fills in missing images with the provider's fetchImage. The synchronous path instead rejects
 * data that still lacks images. Both log each shape error at the map-parsing stage, then pass the
 * data to a private builder that creates the model and adds the data into it.
 */
package il.co.jaldaza.mapdata

import il.co.jaldaza.map.Logger
import il.co.jaldaza.map.MapModel
import il.co.jaldaza.map.logError
import il.co.jaldaza.map.model.MapModelImpl
import il.co.jaldaza.map.platform.PlatformProvider
import il.co.jaldaza.map.platform.platformProvider

suspend fun JaldazaMapData.fetchMissingImages(platformProviderForFetch: PlatformProvider): JaldazaMapData {
    return fetchMissingImages { platformProviderForFetch.fetchImage(it) }
}

suspend fun PlatformProvider.fetchMapModel(mapData: JaldazaMapData): MapModel {
    val fullMapData = mapData.fetchMissingImages { this.fetchImage(it) }

    for (error in mapData.shapesErrors) {
        logger.logError(Logger.Stage.mapParsing, error)
    }

    return createModelWithData(fullMapData)
}

fun PlatformProvider.createMapModel(mapData: JaldazaMapData): MapModel {
    val missingImageIds = mapData.missingImageIds
    // Throws IllegalArgumentException naming the missing ids joined with ", ".
    require(missingImageIds.isEmpty()) {
        "cannot create MapModel since the map-data is missing some images: ${missingImageIds.joinToString()}"
    }

    for (error in mapData.shapesErrors) {
        logger.logError(Logger.Stage.mapParsing, error)
    }

    return createModelWithData(mapData)
}

/**
 * The model gets this receiver as its platformProvider.
 */
private fun PlatformProvider.createModelWithData(mapData: JaldazaMapData): MapModel {
    val model = MapModelImpl(
        platformProvider = platformProvider,
        mapSettings = mapData.settings
    )
    mapData.addToMapModel(model)
    return model
}
