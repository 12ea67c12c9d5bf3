package il.co.jaldaza.map.android

import android.opengl.GLSurfaceView
import android.util.Log
import java.util.Arrays
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLDisplay

/**
 * Wraps a MultisampleConfigChooser so that a failure to find a multisampled config falls back to a
 * plain chooser instead of failing surface creation.
 */
internal fun recoveryChooser(surfaceView: GLSurfaceView, wrapped: MultisampleConfigChooser) =
    object : GLSurfaceView.EGLConfigChooser {
        override fun chooseConfig(egl: EGL10, display: EGLDisplay): EGLConfig {
            return try {
                wrapped.chooseConfig(egl, display)
            } catch (e: Exception) {
                try {
                    // Falls back to the platform's hidden ComponentSizeChooser (RGBA8888, depth 16, no stencil).
                    val cc = Class.forName("android.opengl.GLSurfaceView\$ComponentSizeChooser")
                    // Picks the constructor by exact parameter list (outer view plus six ints);
                    // first() throws if none matches, which lands in the catch below.
                    val ctor = cc.declaredConstructors.first {
                        Arrays.equals(
                            it.parameterTypes,
                            arrayOf(GLSurfaceView::class.java, Int::class.java, Int::class.java, Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                        )
                    }
                    // The nested class and its constructor are not public, so access must be
                    // forced before newInstance.
                    ctor.isAccessible = true
                    val chooser = ctor.newInstance(surfaceView, 8, 8, 8, 8, 16, 0) as GLSurfaceView.EGLConfigChooser
                    // Logs only after the fallback has produced a config, so the message never
                    // claims success for a fallback that also threw.
                    chooser.chooseConfig(egl, display).also {
                        Log.e(
                            "MapGL",
                            "Failed to set MultisampleConfigChooser. Simple chooser has set instead.",
                            e
                        )
                    }
                } catch (e2: Exception) {
                    Log.e("MapGL", "Failed to replace MultisampleConfigChooser with simple chooser: $e2", e2)
                    // Rethrows the original multisample failure, not the reflection error, so the
                    // caller sees the root cause; the reflection error is only logged.
                    throw e
                }
            }
        }
    }
