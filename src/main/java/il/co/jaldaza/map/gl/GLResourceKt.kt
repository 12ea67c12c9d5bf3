/*
 * Builds GL resources from create and delete actions, each backed by a per-context cache and a ref
 * counter. Buffers are created from float or short arrays and freed with glDeleteBuffer. Textures
 * are built from a created bitmap, given filter and wrap settings according to their purpose,
 * uploaded and unbound. Any exception during loading is logged and replaced by defaultGLTexture.
 * fixedGLRef wraps a plain value with no GL work at all.
 */
package il.co.jaldaza.map.gl

import android.opengl.GLES20.GL_CLAMP_TO_EDGE
import android.opengl.GLES20.GL_LINEAR
import android.opengl.GLES20.GL_LINEAR_MIPMAP_NEAREST
import android.opengl.GLES20.GL_NEAREST
import android.opengl.GLES20.GL_NO_ERROR
import android.opengl.GLES20.GL_REPEAT
import android.opengl.GLES20.GL_TEXTURE_2D
import android.opengl.GLES20.GL_TEXTURE_MAG_FILTER
import android.opengl.GLES20.GL_TEXTURE_MIN_FILTER
import android.opengl.GLES20.GL_TEXTURE_WRAP_S
import android.opengl.GLES20.GL_TEXTURE_WRAP_T
import il.co.jaldaza.map.Logger
import il.co.jaldaza.map.logError
import il.co.jaldaza.map.platform.BitmapCreator
import il.co.jaldaza.map.platform.IBitmap
import il.co.jaldaza.map.platform.gl.defaultGLTexture

/**
 * Pairs the create and delete actions into a per-context cache behind a ref-counted resource.
 */
private fun <T : Any> GLResource(create: GLContext.() -> T, delete: GLContext.(T) -> Unit): GLResource<T> =
    GLResourceImpl2(GLContextRes(create, delete))


/**
 * Ignores the context and returns the same value in any of them.
 */
fun <T : Any> fixedGLRef(value: T): GLRef<T> = object : GLRef<T> {
    override fun use(glContext: GLContext): T = value

    override fun toString(): String = "fixedGLRef($value)"
}

fun bufferResource(data: FloatArray): GLResource<Int> =
    GLResource<Int>({ glxCreateBuffer(data) }, GLContext::glDeleteBuffer)

fun bufferResource(data: ShortArray): GLResource<Int> =
    GLResource<Int>({ glxCreateBuffer(data) }, GLContext::glDeleteBuffer)

fun textureResource(
    bitmapCreator: BitmapCreator,
    texturePurpose: TexturePurpose,
    id: Any?,
    logger: Logger
): GLResource<Int> =
    GLResource<Int>({
        // Any throwable raised while creating the bitmap or uploading it is logged under
        // memoryLoading, and defaultGLTexture is returned in its place.
        tryOrLog(logger, Logger.Stage.memoryLoading, defaultGLTexture) {
            val bitmap = bitmapCreator.create()
            val texture = loadTexture(this, bitmap, texturePurpose, id)
            bitmap.release()
            texture
        }
    }, GLContext::deleteTexture)


/**
 * Catches Throwable, Errors included, and returns o after logging. Being inline lets callers'
 * lambdas return from the enclosing function.
 */
private inline fun <T> tryOrLog(logger: Logger, stage: Logger.Stage, o: T, action: () -> T): T {
    try {
        return action()
    } catch (t: Throwable) {
        logger.logError(stage, t)
    }
    return o
}

private fun loadTexture(gl: GLContext, bitmap: IBitmap, texturePurpose: TexturePurpose, id: Any?): Int {
    val processTextureId = gl.glGenTexture()
    gl.glBindTexture(GL_TEXTURE_2D, processTextureId)
    // Texture purpose: repeat wrapping and nearest magnification; on WebGL, mipmaps are generated
    // and the min filter samples them. Text purpose: clamped edges and no mipmaps, linear
    // filtering except on WebGL. For any other purpose, a texture name is generated but gets no
    // parameters and no image.
    when (texturePurpose) {
        TexturePurpose.Texture -> {
            val isWebGL = gl.isWebGL()
            gl.glTexParameteri(
                GL_TEXTURE_2D,
                GL_TEXTURE_MIN_FILTER,
                if (isWebGL) GL_LINEAR_MIPMAP_NEAREST else GL_NEAREST
            )
            gl.glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST)
            gl.glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_REPEAT)
            gl.glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_REPEAT)
            gl.gluTexImage2D(GL_TEXTURE_2D, bitmap, generateMip = isWebGL)
        }
        TexturePurpose.Text -> {
            val isWebGL = gl.isWebGL()
            val filter = if (isWebGL) GL_NEAREST else GL_LINEAR
            gl.glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, filter)
            gl.glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, filter)
            gl.glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE)
            gl.glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE)
            gl.gluTexImage2D(GL_TEXTURE_2D, bitmap, generateMip = false)
        }
        else -> {
        }
    }
    // Rebinding the default texture keeps later texture calls from changing this one.
    gl.glBindTexture(GL_TEXTURE_2D, defaultGLTexture)
    // Checks a single pending error and logs it together with the caller's id.
    if (gl.glGetError() != GL_NO_ERROR) {
        gl.glxLogErrorMessage("GL Error: texture id $id")
    }
    bitmap.release()
    return processTextureId
}
