/*
 * Supplies the Android versions of the platform services: a filtering logger, text bitmaps,
 * animation start and image loading. Image fetches run on a shared four-thread pool through
 * withWorkerContext, which suspends the caller until a pool thread finishes the work. The
 * downloaded bytes are only decoded into a bitmap later, when create is called.
 */
package il.co.jaldaza.map

import android.graphics.BitmapFactory
import il.co.jaldaza.map.platform.BitmapCreator
import il.co.jaldaza.map.platform.IBitmap
import il.co.jaldaza.map.platform.PlatformProvider
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.coroutines.suspendCoroutine

class AndroidPlatformProvider(
    outerLogger: Logger? = null,
    logParsing: Boolean = false,
) : PlatformProvider {
    override val logger: Logger = object : Logger {
        override fun logError(stage: Logger.Stage, message: String, error: Throwable?) {
            // Map-parsing errors are dropped unless logParsing is set, and errors from other
            // stages are forwarded only when an outer logger exists.
            if (stage != Logger.Stage.mapParsing || logParsing) {
                outerLogger?.logError(stage, message, error)
            }
        }
    }

    /**
     * This is a getter, so each read builds a new factory.
     */
    override val textBitmapFactory: TextBitmapFactory get() =
        TextBitmapFactoryImpl()

    override fun runAnimation(animation: Animation) {
        startAndroidAnimation(animation)
    }

    override suspend fun fetchImage(id: String): BitmapCreator = Companion.fetchImage(id)

    companion object {
        private val workExecutor: ExecutorService = Executors.newFixedThreadPool(4)

        suspend fun <T> withWorkerContext(
            action: () -> T,
        ): T {
            return suspendCoroutine { continuation ->
                workExecutor.execute {
                    // runCatching hands a thrown exception to the suspended caller instead of
                    // losing it on the pool thread.
                    continuation.resumeWith(runCatching(action))
                }
            }
        }

        suspend fun fetchImage(id: String): BitmapCreator {
            return withWorkerContext {
                try {
                    val bytes = URL(id.replace(" ", "%20")).readBytes()
                    object : BitmapCreator {
                        override fun create(): IBitmap {
                            // Decoding runs on every create call, on the caller's thread, and a
                            // null result becomes an exception.
                            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                                ?.let(::IBitmap)
                                ?: throw Exception("Failed to decode bitmap '$id'")
                        }
                    }
                } catch (e: Exception) {
                    // Download and URL errors are wrapped with the id, but decode errors thrown
                    // later from create are not.
                    throw RuntimeException("cannot fetchImage '$id': ${e.message ?: e}", e)
                }
            }
        }
    }
}
