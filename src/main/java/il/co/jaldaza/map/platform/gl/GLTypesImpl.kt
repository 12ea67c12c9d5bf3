/*
 * Int aliases for GL shader, texture, buffer and uniform handles, each with a -1 default.
 */
package il.co.jaldaza.map.platform.gl

typealias GLShader = Int

val DefaultGLShader = -1

typealias GLTexture = Int

val defaultGLTexture = -1

typealias GLBuffer = Int

val DefaultGLBuffer = -1

typealias UniformLocation = Int

val defaultUniformLocation = -1
