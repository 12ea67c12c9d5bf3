/*
 * Wraps a JaldazaMapData that has an image for every image id, so it can be added to a MapModel.
 * Instances come only from the companion: from fetches missing images through a suspending loader,
 * while fromProcessed accepts only data with no missing ids and fails otherwise.
 */
package il.co.jaldaza.mapdata

import il.co.jaldaza.map.MapModel
import il.co.jaldaza.map.platform.BitmapCreator
import il.co.jaldaza.map.platform.IBitmap

class ProcessedJaldazaMapData private constructor(
    val jaldazaMapData: JaldazaMapData,
) {
    fun addToMapModel(mapModel: MapModel) = jaldazaMapData.addToMapModel(mapModel)

    companion object {
        suspend fun from(
            mapData: JaldazaMapData,
            getImage: suspend (imageId: String) -> IBitmap,
        ) = mapData.fetchMissingImages{ imageId ->
            val image = getImage(imageId)
            object : BitmapCreator {
                // Each create call returns image.preventRelease() on the one bitmap fetched for
                // this id, and getImage is not called again.
                override fun create() = image.preventRelease()
            }
        }.let(::ProcessedJaldazaMapData)

        fun fromProcessed(mapData: JaldazaMapData): ProcessedJaldazaMapData {
            val missingImages = mapData.missingImageIds
            require(missingImages.isEmpty()){
                "Cannot convert JaldazaMapData to processed since some image ids has no images. " +
                        "Please convert it to JaldazaMapData.withMissingImages{...} before." +
                        " missing images: ${missingImages.joinToString()}"
            }
            return ProcessedJaldazaMapData(mapData)
        }
    }
}
