@file:JvmName("TextureLoaderKt")

package il.co.jaldaza.map.gl

import il.co.jaldaza.map.platform.PlatformProvider

/**
 * Wires platform image fetching into a TextureProvider; notifyChange fires after every successful
 * load so callers can redraw.
 */
fun loaderTextureProvider(platformProvider: PlatformProvider, notifyChange: () -> Unit): TextureProvider {
    // Load failures are ignored here; failed images are retried on the next request.
    val requestImage = TextureLoader(platformProvider::fetchImage, notifyChange, { s, t ->

    })
    return TextureProviderImpl(platformProvider.textBitmapFactory, { imageId ->
        requestImage.lateBitmapCreatorOf(imageId)
    }, platformProvider.logger)
}
