/*
 * Declares the GL calls the map draws with, and builds helpers on them. The helpers report
 * problems through glxLogErrorMessage rather than throwing, apart from the name-prefix checks.
 * Creating a shader runs create, source and compile, then checks both glGetError and the compile
 * status. Linking from sources compiles both stages, links them into one program and then deletes
 * the shaders. The error helpers read glGetError, which returns and clears one pending flag, so
 * each check consumes what it reports.
 */
package il.co.jaldaza.map.gl

import android.opengl.GLES20.GL_COMPILE_STATUS
import android.opengl.GLES20.GL_FRAGMENT_SHADER
import android.opengl.GLES20.GL_NO_ERROR
import android.opengl.GLES20.GL_TRUE
import android.opengl.GLES20.GL_VERTEX_SHADER
import il.co.jaldaza.map.platform.IBitmap
import il.co.jaldaza.map.platform.gl.defaultUniformLocation

/**
 * The GL calls the map draws with, on the GL thread of one context.
 */
interface GLContext {
    /** Whether the fragment shader must premultiply alpha itself (WebGL). */
    val enableWebGLCorrection: Boolean
    fun isWebGL(): Boolean
    fun glxLogErrorMessage(message: String)

    /**
     * Returns 0 when nothing is pending; every helper below compares the result against 0 or
     * GL_NO_ERROR.
     */
    fun glGetError(): Int
    fun glEnable(cap: Int)
    fun glDisable(cap: Int)
    fun glBlendFunc(sfactor: Int, dfactor: Int)
    fun clearColor(red: Float, green: Float, blue: Float, alpha: Float)
    fun glClear(mask: Int)

    fun glCreateShader(type: Int): Int
    fun glShaderSource(shader: Int, source: String)
    fun glCompileShader(shader: Int)
    /**
     * Returns the queried value directly instead of filling an array; glxCompileNewShader compares
     * it with GL_TRUE for GL_COMPILE_STATUS.
     */
    fun glGetShaderiv(shader: Int, pname: Int): Int
    /**
     * glxCompileNewShader shows a null or blank log as "(No log)".
     */
    fun glGetShaderInfoLog(shader: Int): String?
    fun glDeleteShader(shader: Int)
    fun glCreateProgram(): Int
    fun glAttachShader(program: Int, shader: Int)
    fun glLinkProgram(program: Int)
    fun glUseProgram(program: Int)
    fun glGetAttribLocation(program: Int, name: String): Int
    /**
     * glxGetUniformLocation detects an unknown name by comparing with defaultUniformLocation, not
     * with the literal -1 used for attributes.
     */
    fun glGetUniformLocation(program: Int, name: String): Int

    fun glUniform1i(location: Int, x: Int)
    fun glUniform1f(location: Int, x: Float)
    fun glUniform2f(location: Int, x: Float, y: Float)
    fun glUniform3f(location: Int, x: Float, y: Float, z: Float)
    fun glUniform4f(location: Int, x: Float, y: Float, z: Float, w: Float)
    fun glUniformMatrix4fv(location: Int, transpose: Boolean, value: FloatArray)

    /** A new GL_ARRAY_BUFFER holding [data]. */
    fun glxCreateBuffer(data: FloatArray): Int
    /** A new GL_ELEMENT_ARRAY_BUFFER holding [data]. */
    fun glxCreateBuffer(data: ShortArray): Int
    fun glBindBuffer(target: Int, buffer: Int)
    fun glDeleteBuffer(buffer: Int)
    fun glEnableVertexAttribArray(index: Int)
    fun glDisableVertexAttribArray(index: Int)
    /**
     * offset is a byte offset into the buffer bound to GL_ARRAY_BUFFER.
     */
    fun glVertexAttribPointer(index: Int, size: Int, type: Int, normalized: Boolean, stride: Int, offset: Int)
    fun glVertexAttrib2f(index: Int, x: Float, y: Float)
    fun glDrawArrays(mode: Int, first: Int, count: Int)
    /**
     * offset is a byte offset into the bound GL_ELEMENT_ARRAY_BUFFER.
     */
    fun glDrawElements(mode: Int, count: Int, type: Int, offset: Int)

    fun glGenTexture(): Int
    fun glBindTexture(target: Int, texture: Int)
    fun glTexParameteri(target: Int, pname: Int, param: Int)
    /** Uploads [bitmap] to the bound texture of [target], with mipmaps when [generateMip]. */
    fun gluTexImage2D(target: Int, bitmap: IBitmap, generateMip: Boolean)
    fun deleteTexture(texture: Int)
}

/**
 * Names used by glGetErrorStringOrNull; any code not listed is reported as "UNKNOWN".
 */
private val GL_ERRORS_NAMES = mapOf(
    0 to "GL_NO_ERROR",
    0x0500 to "GL_INVALID_ENUM",
    0x0501 to "GL_INVALID_VALUE",
    0x0502 to "GL_INVALID_OPERATION",
    0x0506 to "GL_INVALID_FRAMEBUFFER_OPERATION",
    0x0505 to "GL_OUT_OF_MEMORY",
)

/**
 * Reads one pending error and returns true if there was one. afterWhat is evaluated only on error,
 * so building the message costs nothing otherwise.
 */
fun GLContext.glxLogError(afterWhat: () -> String): Boolean {
    val hasError = glGetError() != 0
    if (hasError) glxLogErrorMessage("GL Error: ${afterWhat()}")
    return hasError
}

/**
 * Throws IllegalArgumentException for a name not starting with 'a'. A missing attribute is logged
 * but -1 is still returned, so callers must check before enabling it. The log shows programName if
 * given, else the numeric id.
 */
fun GLContext.glxGetAttrLocation(program: Int, name: String, programName: String? = null): Int {
    require(name.startsWith('a')) { "attr name must start with 'a'" }
    val location = glGetAttribLocation(program, name)
    if (location == -1) {
        glxLogErrorMessage("Cannot resolve location of variable $name in program ${programName ?: program}.")
    }
    return location
}

/**
 * Same contract as glxGetAttrLocation, but the name must start with 'u'.
 */
fun GLContext.glxGetUniformLocation(program: Int, name: String, programName: String? = null): Int {
    require(name.startsWith('u')) { "glcUniformLocation name must start with 'u'" }
    val location = glGetUniformLocation(program, name)
    if (location == defaultUniformLocation) {
        glxLogErrorMessage("Cannot resolve location of variable $name in program ${programName ?: program}.")
    }
    return location
}

/**
 * Consumes one pending error: returns null when there is none, else its name, e.g. 0x0502 gives
 * "GL_INVALID_OPERATION".
 */
fun GLContext.glGetErrorStringOrNull(): String? {
    val error = glGetError()
    if (error == 0) return null
    return GL_ERRORS_NAMES[error] ?: "UNKNOWN"
}

/**
 * Leading newlines and spaces are dropped first, so a source that starts with a newline and then
 * "precision mediump float;" yields "precision mediump float;...".
 */
private fun defaultSourceDescription(shaderSource: String) =
    shaderSource.trimStart().lineSequence().first() + "..."

fun GLContext.glxCompileNewShader(
    type: Int,
    shaderSource: String,
    shaderDescription: String = defaultSourceDescription(shaderSource)
): Int {

    // Drains an earlier error first, so that the check after compiling attributes only new errors
    // to this shader.
    var glError = glGetError()
    if (glError != GL_NO_ERROR) {
        glxLogErrorMessage("GL Error: ??? (before compile shader '$shaderDescription')")
    }

    val shader = glCreateShader(type)
    glShaderSource(shader, shaderSource)
    glCompileShader(shader)

    glError = glGetError()
    if (glError != GL_NO_ERROR) {
        glxLogErrorMessage("GL Error: compile shader '$shaderDescription'")
    }

    // A compile failure need not raise a GL error, so the status is queried separately.
    val success = glGetShaderiv(shader, GL_COMPILE_STATUS)
    if (success != GL_TRUE) {
        val compileInfoLog = glGetShaderInfoLog(shader)?.takeIf { it.isNotBlank() }
            ?: "(No log)"
        // A failed compile status is logged whether or not a GL error is also pending; a pending
        // one is drained.
        glGetError()
        glxLogErrorMessage("GL Error: Failed to compile shader \"$shaderDescription\". \nLog: $compileInfoLog\n Source: $shaderSource")
    }

    // The handle is returned even when compilation failed; the failure is only logged.
    return shader
}

fun GLContext.glxLinkProgram(vertexShader: Int, fragmentShader: Int): Int {
    val program = glCreateProgram()
    glAttachShader(program, vertexShader)
    glAttachShader(program, fragmentShader)
    glLinkProgram(program)
    // After linking, only glGetError is checked; the program id is returned either way.
    glxLogError { "link program" }
    return program
}

fun GLContext.glxLinkProgram(vertexShaderSource: String, fragmentShaderSource: String): Int {
    val vertexShader = glxCompileNewShader(GL_VERTEX_SHADER, vertexShaderSource)
    val fragmentShader = glxCompileNewShader(GL_FRAGMENT_SHADER, fragmentShaderSource)
    val program = glxLinkProgram(vertexShader, fragmentShader)
    // GL allows deleting shaders once they are linked: attached shaders are only flagged, and are
    // freed together with the program.
    glDeleteShader(vertexShader)
    glDeleteShader(fragmentShader)
    return program
}
