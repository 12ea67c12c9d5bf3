package il.co.jaldaza.map.platform.gl

/**
 * On this platform GL handles are plain Int names, with -1 as the unset value.
 */
actual typealias GLShader = Int

actual val DefaultGLShader = -1

actual typealias GLTexture = Int

actual val DefaultGLTexture = -1

actual typealias GLBuffer = Int

actual val DefaultGLBuffer = -1

actual typealias UniformLocation = Int

actual val DefaultUniformLocation = -1
