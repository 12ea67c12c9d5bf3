package il.co.jaldaza.map.android.gl

import android.opengl.GLES20
import android.opengl.GLUtils
import android.util.Log
import il.co.jaldaza.map.gl.GLContext
import il.co.jaldaza.map.platform.IBitmap
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * [GLContext] over Android's GLES20, for the GL context current on the calling thread.
 */
class AndroidGLContext : GLContext {
    override val enableWebGLCorrection: Boolean get() = false
    override fun isWebGL(): Boolean = false
    override fun glxLogErrorMessage(message: String) {
        Log.e("MapGL", message)
    }

    fun viewport(x: Int, y: Int, width: Int, height: Int) = GLES20.glViewport(x, y, width, height)

    override fun glGetError(): Int = GLES20.glGetError()
    override fun glEnable(cap: Int) = GLES20.glEnable(cap)
    override fun glDisable(cap: Int) = GLES20.glDisable(cap)
    override fun glBlendFunc(sfactor: Int, dfactor: Int) = GLES20.glBlendFunc(sfactor, dfactor)
    override fun clearColor(red: Float, green: Float, blue: Float, alpha: Float) = GLES20.glClearColor(red, green, blue, alpha)
    override fun glClear(mask: Int) = GLES20.glClear(mask)

    override fun glCreateShader(type: Int): Int = GLES20.glCreateShader(type)
    override fun glShaderSource(shader: Int, source: String) = GLES20.glShaderSource(shader, source)
    override fun glCompileShader(shader: Int) = GLES20.glCompileShader(shader)
    override fun glGetShaderiv(shader: Int, pname: Int): Int =
        IntArray(1).also { GLES20.glGetShaderiv(shader, pname, it, 0) }[0]
    override fun glGetShaderInfoLog(shader: Int): String? = GLES20.glGetShaderInfoLog(shader)
    override fun glDeleteShader(shader: Int) = GLES20.glDeleteShader(shader)
    override fun glCreateProgram(): Int = GLES20.glCreateProgram()
    override fun glAttachShader(program: Int, shader: Int) = GLES20.glAttachShader(program, shader)
    override fun glLinkProgram(program: Int) = GLES20.glLinkProgram(program)
    override fun glUseProgram(program: Int) = GLES20.glUseProgram(program)
    override fun glGetAttribLocation(program: Int, name: String): Int = GLES20.glGetAttribLocation(program, name)
    override fun glGetUniformLocation(program: Int, name: String): Int = GLES20.glGetUniformLocation(program, name)

    override fun glUniform1i(location: Int, x: Int) = GLES20.glUniform1i(location, x)
    override fun glUniform1f(location: Int, x: Float) = GLES20.glUniform1f(location, x)
    override fun glUniform2f(location: Int, x: Float, y: Float) = GLES20.glUniform2f(location, x, y)
    override fun glUniform3f(location: Int, x: Float, y: Float, z: Float) = GLES20.glUniform3f(location, x, y, z)
    override fun glUniform4f(location: Int, x: Float, y: Float, z: Float, w: Float) = GLES20.glUniform4f(location, x, y, z, w)
    override fun glUniformMatrix4fv(location: Int, transpose: Boolean, value: FloatArray) =
        GLES20.glUniformMatrix4fv(location, 1, transpose, value, 0)

    private fun newBuffer(target: Int, bytes: ByteBuffer): Int {
        val buffer = IntArray(1).also { GLES20.glGenBuffers(1, it, 0) }[0]
        GLES20.glBindBuffer(target, buffer)
        bytes.position(0)
        GLES20.glBufferData(target, bytes.capacity(), bytes, GLES20.GL_STATIC_DRAW)
        return buffer
    }

    private fun allocate(size: Int) = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder())

    override fun glxCreateBuffer(data: FloatArray): Int =
        newBuffer(GLES20.GL_ARRAY_BUFFER, allocate(data.size * 4).apply { asFloatBuffer().put(data) })

    override fun glxCreateBuffer(data: ShortArray): Int =
        newBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, allocate(data.size * 2).apply { asShortBuffer().put(data) })

    override fun glBindBuffer(target: Int, buffer: Int) = GLES20.glBindBuffer(target, buffer)
    override fun glDeleteBuffer(buffer: Int) = GLES20.glDeleteBuffers(1, intArrayOf(buffer), 0)
    override fun glEnableVertexAttribArray(index: Int) = GLES20.glEnableVertexAttribArray(index)
    override fun glDisableVertexAttribArray(index: Int) = GLES20.glDisableVertexAttribArray(index)
    override fun glVertexAttribPointer(index: Int, size: Int, type: Int, normalized: Boolean, stride: Int, offset: Int) =
        GLES20.glVertexAttribPointer(index, size, type, normalized, stride, offset)
    override fun glVertexAttrib2f(index: Int, x: Float, y: Float) = GLES20.glVertexAttrib2f(index, x, y)
    override fun glDrawArrays(mode: Int, first: Int, count: Int) = GLES20.glDrawArrays(mode, first, count)
    override fun glDrawElements(mode: Int, count: Int, type: Int, offset: Int) = GLES20.glDrawElements(mode, count, type, offset)

    override fun glGenTexture(): Int = IntArray(1).also { GLES20.glGenTextures(1, it, 0) }[0]
    override fun glBindTexture(target: Int, texture: Int) = GLES20.glBindTexture(target, texture)
    override fun glTexParameteri(target: Int, pname: Int, param: Int) = GLES20.glTexParameteri(target, pname, param)
    override fun gluTexImage2D(target: Int, bitmap: IBitmap, generateMip: Boolean) {
        GLUtils.texImage2D(target, 0, bitmap.bitmap, 0)
        if (generateMip) GLES20.glGenerateMipmap(target)
    }
    override fun deleteTexture(texture: Int) = GLES20.glDeleteTextures(1, intArrayOf(texture), 0)
}
