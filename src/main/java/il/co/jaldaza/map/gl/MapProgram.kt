/*
 * Draws map shapes with one shader program. render() sets blending, clears to the source's clear
 * color, copies camera position and scale into fields and the view matrices into uniforms, then
 * traverses the shapes. Each shape is asked for render data against a shared Screen that holds the
 * current scale and floor; shapes that return null are skipped. For the rest, vertex attributes,
 * texture, colors and offset stops are bound, then one draw call is made. prepareRender must run
 * before any shape is drawn, because positions are made camera-relative from the fields it sets.
 */
package il.co.jaldaza.map.gl

import android.opengl.GLES20.GL_ARRAY_BUFFER
import android.opengl.GLES20.GL_BLEND
import android.opengl.GLES20.GL_COLOR_BUFFER_BIT
import android.opengl.GLES20.GL_DEPTH_TEST
import android.opengl.GLES20.GL_ELEMENT_ARRAY_BUFFER
import android.opengl.GLES20.GL_ONE
import android.opengl.GLES20.GL_ONE_MINUS_SRC_ALPHA
import android.opengl.GLES20.GL_TEXTURE_2D
import android.opengl.GLES20.GL_UNSIGNED_SHORT
import il.co.jaldaza.map.Color
import il.co.jaldaza.map.Floor
import il.co.jaldaza.map.noFloor
import il.co.jaldaza.map.platform.currentAnimationTimeMillis
import il.co.jaldaza.map.platform.zeroMillis
import il.co.jaldaza.map.utils.Traversable

class MapProgram(private val gl: GLContext) {

    /**
     * Supplies everything one frame needs: the shapes to traverse, the camera and matrix state,
     * the clear color and a sink for GL error messages.
     */
    interface RenderDataSource {
        val shapes: Traversable<ShapeData>
        val matricesSource: MatricesSource
        val clearColor: Color
        fun log(message: String)
    }

    interface MatricesSource {
        val scale: Double
        val cameraX: Double
        val cameraY: Double
        val centerViewMatrix: FloatArray
        val viewGLMatrix: FloatArray
        val floor: Floor
    }

    private companion object {
        /**
         * Compares the squared length of the pixel's offset with the squared stops, so no square
         * root is needed. With stops (2, 4) and v_offset (3, 0), pixelStop is 9, which is at least
         * 4 but less than 16, so u_color2 is used. At or past the second stop the pixel is fully
         * transparent. With webGLCorrection the rgb is multiplied by alpha, giving the
         * premultiplied colors that the GL_ONE blend factor expects.
         */
        private fun fragmentShaderSource(webGLCorrection: Boolean = false) = """  // map fragment shader
precision highp float;

uniform bool u_texActive;
varying vec2 v_texCoords;
varying vec2 v_offset;

uniform sampler2D u_texture;
uniform vec4 u_color;
uniform vec4 u_color2;
uniform vec2 u_offsetStops;
uniform vec4 u_textureScale;

void main() {

  bool color1StopPast;
  bool shapeEndStopPast;
  {
      vec2 offsetStops = u_offsetStops * u_offsetStops;
      float pixelStop = dot(v_offset, v_offset);
      bvec2 pastStops = greaterThanEqual(vec2(pixelStop), offsetStops);
      color1StopPast = pastStops.x;
      shapeEndStopPast = pastStops.y;
  }

  if (shapeEndStopPast) {
    gl_FragColor = vec4(0.0, 0.0, 0.0, 0.0);
  } else {
    vec4 color = color1StopPast ? u_color2 : u_color;
    gl_FragColor = u_texActive ? texture2D(u_texture, u_textureScale.xy + v_texCoords * u_textureScale.zw) * color : color;
  }

//  gl_FragColor = u_texActive ? texture2D(u_texture, v_texCoords) * u_color: u_color;

  ${if (webGLCorrection) "gl_FragColor.rgb *= gl_FragColor.a;" else ""}
}

"""

        /**
         * A vertex is start.xy + a_position * start.z, so stored positions are relative to the
         * shape's bounds. On ground, the rotated and scaled offset is added before the camera-view
         * transform. Otherwise it is added after that transform, multiplied by the transformed
         * position's w.
         */
        private const val vertexShaderSource = """ // map vertex shader

uniform bool u_isOnGround;

uniform vec3 u_startPositionCam;
attribute vec2 a_position;

uniform bool u_texActive;
varying vec2 v_texCoords;
attribute vec2 a_texCoords;

attribute vec2 a_offset;
uniform float u_finalOffsetScale;
uniform float u_rotation;

uniform mat4 u_matrixCameraView;
uniform mat4 u_matrixViewGL;

varying vec2 v_offset;

mat2 matRotate(float degrees) {
    if (degrees == 0.0) return mat2(1.0, 0.0, 0.0, 1.0);
    float a = radians(degrees);
	float s = sin(a);
	float c = cos(a);
	mat2 m = mat2(c, s, -s, c);
	return m;
}

void main() {
  vec2 position = u_startPositionCam.xy + a_position * u_startPositionCam.z;
  vec4 position4 = vec4(position, 0.0, 1.0);

  vec2 offset = matRotate(u_rotation) * u_finalOffsetScale * a_offset;
  v_offset = offset;
  vec4 offset4 = vec4(offset, 0.0, 0.0);

  vec4 view_Position;
  if (u_isOnGround) {
    view_Position = u_matrixCameraView * (position4 + offset4);
  } else {
    vec4 vec = u_matrixCameraView * position4;
    view_Position = vec + offset4 * vec.w;
  }

  gl_Position = u_matrixViewGL * view_Position;

  if (u_texActive) {
    v_texCoords = a_texCoords;
  }

}


"""

        private val programName = "MapProgram"
    }

    private val program = gl.glxLinkProgram(
            vertexShaderSource,
            fragmentShaderSource(gl.enableWebGLCorrection)
    )
    /**
     * Locations are looked up once at construction and reused for every shape in every frame.
     */
    private val a_position = gl.glxGetAttrLocation(program, "a_position", programName)
    private val a_offset = gl.glxGetAttrLocation(program, "a_offset", programName)
    private val a_texCoords = gl.glxGetAttrLocation(program, "a_texCoords", programName)
    private val u_startPositionCam = gl.glxGetUniformLocation(program, "u_startPositionCam", programName)
    private val u_finalOffsetScale = gl.glxGetUniformLocation(program, "u_finalOffsetScale", programName)
    private val u_rotation = gl.glxGetUniformLocation(program, "u_rotation", programName)
    private val u_texActive = gl.glxGetUniformLocation(program, "u_texActive", programName)
    private val u_isOnGround = gl.glxGetUniformLocation(program, "u_isOnGround", programName)
    private val u_textureScale = gl.glxGetUniformLocation(program, "u_textureScale", programName)
    private val u_color = gl.glxGetUniformLocation(program, "u_color", programName)
    private val u_color2 = gl.glxGetUniformLocation(program, "u_color2", programName)
    private val u_offsetStops = gl.glxGetUniformLocation(program, "u_offsetStops", programName)
    private val u_matrixCameraView = gl.glxGetUniformLocation(program, "u_matrixCameraView", programName)
    private val u_matrixViewGL = gl.glxGetUniformLocation(program, "u_matrixViewGL", programName)

    /**
     * Overwritten by prepareRender at the start of each frame and read for every shape drawn in
     * that frame.
     */
    private var globalScale: Double = 0.0
    private var cameraX: Double = 0.0
    private var cameraY: Double = 0.0
    /**
     * Handed to every getRenderData call, so shapes see the scale and floor of the current frame.
     */
    private val screen = Screen()

    /**
     * Assigned at the start of render(); logFunction would fail if it were called before the first
     * render.
     */
    private lateinit var renderDataSource : RenderDataSource

    /**
     * glUseProgram must come before the matrix uploads, because glUniform calls apply to the
     * program currently in use.
     */
    private fun prepareRender() {
        with (renderDataSource) {
            with (matricesSource) {
                this@MapProgram.cameraX = cameraX
                this@MapProgram.cameraY = cameraY
                globalScale = scale
                screen.scale = globalScale
                screen.floor = floor

                gl.glUseProgram(program)

                gl.glUniformMatrix4fv(u_matrixCameraView, false, centerViewMatrix)
                gl.glUniformMatrix4fv(u_matrixViewGL, false, viewGLMatrix)
            }
        }
    }

    /**
     * Prints the elapsed time even when the action throws, because the print is in finally.
     */
    private inline fun <T> mesure(what: Any, action: () -> T): T {
        val start = currentAnimationTimeMillis()
        try {
            return action()
        } finally {
            val time = currentAnimationTimeMillis() - start
            println("mesure ${time}ms. what: $what")
        }
    }

    /**
     * Shapes that return no render data for this screen are not drawn.
     */
    private fun renderShape(shapeData: ShapeData) {
        shapeData.getRenderData(screen)?.let {
            render(it, shapeData)
        }
    }

    /**
     * Kept as a field so the same function reference is passed to traverse every frame.
     */
    private val renderShapeFunction = ::renderShape

    private val logFunction: (String) -> Unit = { message -> renderDataSource.log(message) }

    fun render(renderDataSource: RenderDataSource) {
        gl.glGetErrorStringOrNull()?.let {
            renderDataSource.log("GL error on start render: $it")
        }

        // zeroMillis
        zeroMillis

        this.renderDataSource = renderDataSource

        // A GL_ONE source factor treats the shader's colors as already multiplied by alpha.
        gl.glEnable(GL_BLEND)
        gl.glDisable(GL_DEPTH_TEST)
        gl.glBlendFunc(GL_ONE, GL_ONE_MINUS_SRC_ALPHA)

        val clearColor = renderDataSource.clearColor
        gl.clearColor(
                clearColor.red, clearColor.green, clearColor.blue, clearColor.alpha)
        gl.glClear(GL_COLOR_BUFFER_BIT)

        prepareRender()

        renderDataSource.shapes.traverse(renderShapeFunction)

        gl.glGetErrorStringOrNull()?.let {
            renderDataSource.log("GL error on end render: $it")
        }
    }

    /**
     * Nothing is drawn when rd has no vertexData.
     */
    private fun render(rd: ShapeRenderData, shapeDescription: Any?) {
        with(gl) {

            rd.vertexData?.let { vertexData ->
                glUniform1i(u_isOnGround, rd.isOnGround.toGLBoolean())
                glBindBuffer(GL_ARRAY_BUFFER, vertexData.vertexBuffer.use(gl))

                vertexData.positionPointer.let {
                    if (it != null) {
                        glEnableVertexAttribArray(a_position)
                        glVertexAttribPointer(a_position, it)

                        // Per-vertex positions are relative to their bounds, so they cannot be
                        // placed without them.
                        val positionsBounds = vertexData.positionsBounds
                                ?: throw IllegalStateException("Missing positionsBounds in shape $shapeDescription")
                        // With startX 100, cameraX 90, globalScale 2 and size 50, the uniform is
                        // (20, …, 100), so an a_position x of 0.5 lands at 20 + 0.5 * 100 = 70.
                        glUniform3f(u_startPositionCam,
                                ((positionsBounds.startX - cameraX) * globalScale).toFloat(),
                                ((positionsBounds.startY - cameraY) * globalScale).toFloat(),
                                (positionsBounds.size * globalScale).toFloat()
                        )
                    } else {
                        // With no position array, every vertex sits at the shape's single point (z
                        // is 0), and only the offsets spread the geometry out.
                        glDisableVertexAttribArray(a_position)
                        glUniform3f(u_startPositionCam,
                                ((rd.positionX - cameraX) * globalScale).toFloat(),
                                ((rd.positionY - cameraY) * globalScale).toFloat(),
                                0f
                        )
                        glVertexAttrib2f(a_position, 0f, 0f)
                    }
                }

                vertexData.offsetPointer.let {
                    if (it != null) {
                        glEnableVertexAttribArray(a_offset)
                        glVertexAttribPointer(a_offset, it)

                        // Scale and rotation are uploaded only when offsets exist; in the other
                        // branch the offset is 0, so old values have no effect.
                        val offsetScale = rd.offsetScale
                        glUniform1f(u_finalOffsetScale, offsetScale.toFloat())

                        glUniform1f(u_rotation, rd.rotation)
                    } else {
                        glDisableVertexAttribArray(a_offset)
                        glVertexAttrib2f(a_offset, 0f, 0f)
                    }
                }

                vertexData.texturePointer.let {
                    // Texturing is used only when both a texture handle and texture coordinates
                    // exist.
                    val texture = rd.shapeTexture?.ref?.use(gl)
                    val useTexture = texture != null && it != null

                    glUniform1i(u_texActive, useTexture.toGLBoolean())

                    if (it != null && useTexture) {
                        glEnableVertexAttribArray(a_texCoords)
                        glVertexAttribPointer(a_texCoords, it)

                        glBindTexture(GL_TEXTURE_2D, texture!!)

                        // With startX 10, globalScale 2 and textureSizeS 256, the s origin is 20 /
                        // 256; the last two values scale the coordinates along s and t.
                        vertexData.textureBounds?.let {
                            this.glUniform4f(u_textureScale,
                                    (it.startX * globalScale / rd.textureSizeS).toFloat(),
                                    (it.startY * globalScale / rd.textureSizeT).toFloat(),
                                    (it.size * globalScale / rd.textureSizeS).toFloat(),
                                    (it.size * globalScale / rd.textureSizeT).toFloat()
                            )
                        } ?: kotlin.run {
                            // Identity transform: texture coordinates are used as given.
                            this.glUniform4f(u_textureScale, 0f, 0f, 1f, 1f)
                        }
                    } else {
                        glDisableVertexAttribArray(a_texCoords)
                    }

                    // White lets a texture show unchanged when it is multiplied by the color;
                    // black is the plain fill when there is no texture.
                    val defaultColor = if (useTexture) Color.WHITE else Color.BLACK

                    val opacityFactor = rd.opacityFactor.toFloat()
                    val color = (rd.color ?: defaultColor)
                    glUniform4f(u_color, color.red, color.green, color.blue, color.alpha * opacityFactor)

                    val offsetStopColor1 = rd.offsetStopColor1
                    val offsetStopClipping = rd.offsetStopClipping

                    // An infinite stop squares to infinity, so the shader never reaches it and
                    // never reads u_color2, so u_color2 is not uploaded.
                    if (offsetStopColor1 != Double.POSITIVE_INFINITY) {
                        val color2 = rd.color2 ?: defaultColor
                        glUniform4f(u_color2, color2.red, color2.green, color2.blue, color2.alpha * opacityFactor)
                    }

                    // An infinite clipping stop likewise never clips any pixel.
                    glUniform2f(u_offsetStops, offsetStopColor1.toFloat(), offsetStopClipping.toFloat())

                    val elementsBuffer = vertexData.elementsBuffer
                    // Indexed draws read 16-bit indices from the start of the bound element
                    // buffer; otherwise vertexCount vertices are drawn in order.
                    if (elementsBuffer != null) {
                        glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, elementsBuffer.use(gl))

                        glDrawElements(vertexData.glDrawMode, vertexData.elementsCount, GL_UNSIGNED_SHORT, 0)

                    } else {
                        glDrawArrays(vertexData.glDrawMode, 0, vertexData.vertexCount)
                    }
                }
            }
        }
    }


    private class Screen : ShapeUpdateScreen {
        override var scale: Double = 1.0
        override var floor: Floor = noFloor
    }
}
