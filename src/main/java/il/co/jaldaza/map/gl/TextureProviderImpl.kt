/*
 * Turns texture parameters into late GL texture references. Image textures build one GL resource
 * per id from the bitmap supplied by getBitmap and keep it in imagesCache. Text textures get a
 * fresh resource on every call and are not cached. Each call wraps the resource in a ref bound to
 * the caller's lifetime.
 */
package il.co.jaldaza.map.gl

import il.co.jaldaza.map.Logger
import il.co.jaldaza.map.TextBitmapFactory
import il.co.jaldaza.map.platform.BitmapCreator
import il.co.jaldaza.map.platform.IBitmap

class TextureProviderImpl(
    private val textBitmapFactory: TextBitmapFactory,
    private val getBitmap: (String)->Late<BitmapCreator>,
    private val logger: Logger
) : TextureProvider {
    private val imagesCache = HashMap<String, Late<GLResource<Int>>>()


    override fun getLateTexture(params: TextureParams, lifetime: Lifetime): Late<GLRef<Int>> {
        return when(params){
            is TextureParams.Image -> {
                val lateBitmap = getBitmap(params.imageId)
                // When mayBeAvailable reports false, an empty late value is returned and nothing
                // is cached for this id.
                if (!lateBitmap.mayBeAvailable()) {
                    lateOf(null)
                } else {
                    // One texture resource per image id, shared by all callers; each caller gets its own ref.
                    val resourceGetter = imagesCache.getOrPut(params.imageId) {
                        // The lambda captures lateBitmap and params from the call that creates the
                        // entry, so later calls for the same id reuse that first Late.
                        lateCached {
                            lateBitmap.ifAvailable?.let { bitmap ->
                                textureResource(bitmap, TexturePurpose.Texture, params.imageId, logger)
                            }
                        }
                    }
                    lateCached { resourceGetter.ifAvailable?.ref(lifetime) }
                }

            }
            is TextureParams.Text -> lateOf(getTextResource(params).ref(lifetime))
        }
    }

    private fun getTextResource(params: TextureParams.Text): GLResource<Int> =
         textureResource(object : BitmapCreator {
             override fun create(): IBitmap {
                 return textBitmapFactory.newTextBitmap(params.textureParams).iBitmap
             }
         },
             TexturePurpose.Text,"<text> ${params.textureParams.text}",
             logger
         )
}
