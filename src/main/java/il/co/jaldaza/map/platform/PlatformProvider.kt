/*
 * Platform services for the map: a logger, text bitmap rendering, suspend image fetching by id and
 * animation running. Debug is true by default.
 */
package il.co.jaldaza.map.platform

import il.co.jaldaza.map.Animation
import il.co.jaldaza.map.Logger
import il.co.jaldaza.map.TextBitmapFactory

interface PlatformProvider {
    val debug get() = true
    val logger: Logger
    val textBitmapFactory: TextBitmapFactory
    suspend fun fetchImage(id: String): BitmapCreator
    fun runAnimation(animation: Animation)
}

inline val il.co.jaldaza.map.platform.PlatformProvider.platformProvider: il.co.jaldaza.map.platform.PlatformProvider
    get() = this
