/*
 * Builds a map model from inline JSON through a stub platform, collects the shape data the model
 * produces and checks its render data against the arrays recorded by a proxied GL context. The
 * stub logger gathers errors so each model test can assert none occurred. The GL proxy stores
 * every buffer array and returns its 1-based position, so a buffer handle minus one recovers the
 * array. Further tests cover outline concatenation, marker identity in a set and the logging of a
 * failed shader compile.
 */
package il.co.jaldaza.map.shapesProcessor

import android.opengl.GLES20.GL_FLOAT
import android.opengl.GLES20.GL_TRIANGLES
import android.opengl.GLES20.GL_TRIANGLE_STRIP
import android.opengl.GLES20.GL_VERTEX_SHADER
import il.co.jaldaza.geo.GeoLocation
import il.co.jaldaza.map.AdvancedMapModel
import il.co.jaldaza.map.Animation
import il.co.jaldaza.map.Color
import il.co.jaldaza.map.Floor
import il.co.jaldaza.map.Logger
import il.co.jaldaza.map.Rectangle
import il.co.jaldaza.map.TextBitmapFactory
import il.co.jaldaza.map.gl.GLContext
import il.co.jaldaza.map.gl.OutlineDataSet
import il.co.jaldaza.map.gl.RawVertex
import il.co.jaldaza.map.gl.ShapeData
import il.co.jaldaza.map.gl.ShapeUpdateScreen
import il.co.jaldaza.map.gl.glxCompileNewShader
import il.co.jaldaza.map.model.InternalMapModel
import il.co.jaldaza.map.noFloor
import il.co.jaldaza.map.platform.BitmapCreator
import il.co.jaldaza.map.platform.PlatformProvider
import il.co.jaldaza.map.shapes.CircleShape
import il.co.jaldaza.map.shapes.CircleStyle
import il.co.jaldaza.map.shapes.DrawingType
import il.co.jaldaza.map.shapes.MarkerShape
import il.co.jaldaza.map.shapes.MarkerStyle
import il.co.jaldaza.mapdata.createMapModel
import il.co.jaldaza.mapdata.parseJaldazaMapData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.lang.reflect.Proxy
import kotlin.math.abs

/**
 * Map data (JSON) -> model -> shapes processor -> the vertex and element arrays handed to GL.
 */
class ShapeProcessor3Test {

    // A concave "arrow head" polygon (lat, lon) of area 6, with an identity projection
    // (x = lon, y = lat).
    private val path = listOf(0.0 to 0.0, 4.0 to 2.0, 0.0 to 4.0, 1.0 to 2.0)

    /**
     * The shape's path is generated from the path list above, and its styleId 7 ties it to the one
     * Polygon style.
     */
    private val json = """
        {
          "mapSettings": {
            "northWest": {"lat": 10, "lon": -10}, "southEast": {"lat": -10, "lon": 10},
            "minZoom": 1, "maxZoom": 20, "projection": {"projectionType": "identity"}
          },
          "styles": [{
            "styleType": "Polygon", "id": 7, "name": "area", "zIndex": 5, "minZoom": 1, "maxZoom": 20,
            "color": "#FF0000", "borderColor": "#0000FF", "borderWeight": {"sizeType": "fixed", "size": 2}
          }],
          "shapes": [{
            "shapeType": "Polygon", "id": 1, "styleId": 7,
            "path": [${path.joinToString { (lat, lon) -> """{"lat": $lat, "lon": $lon}""" }}]
          }]
        }
    """

    private val errors = mutableListOf<Throwable>()

    /**
     * Text and image requests fail through error(), so a model that needed them would throw.
     * Animations are ignored.
     */
    private val platform = object : PlatformProvider {
        override val logger = object : Logger {
            override fun logError(stage: Logger.Stage, message: String, error: Throwable?) {
                // A log call without a throwable still adds one entry, wrapping the message.
                errors += error ?: RuntimeException(message)
            }
        }
        override val textBitmapFactory = object : TextBitmapFactory {
            override fun newTextBitmap(parameters: TextBitmapFactory.Parameters) = error("no text here")
            override fun measureTextBounds(parameters: TextBitmapFactory.Parameters) = error("no text here")
        }
        override suspend fun fetchImage(id: String): BitmapCreator = error("no images here")
        override fun runAnimation(animation: Animation) {}
    }

    private val screen = object : ShapeUpdateScreen {
        override val floor: Floor = noFloor
        override val scale: Double = 1.0
    }

    /** Records the arrays GL buffers are created from; any other GL call fails the test. */
    private val buffers = mutableListOf<Any>()
    /**
     * Only buffer creation is allowed. The returned size after adding is the 1-based handle of the
     * recorded array.
     */
    private val gl = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GLContext::class.java)) { _, method, args ->
        require(method.name == "glxCreateBuffer") { "unexpected GL call ${method.name}" }
        buffers += args[0]
        buffers.size
    } as GLContext

    @Test
    fun polygonFromMapDataBecomesTriangulatedFillAndBorderStrip() {
        // The cast exposes the shapes collection that traverse walks.
        val model = platform.createMapModel(parseJaldazaMapData(json)) as InternalMapModel
        val shapes = mutableListOf<ShapeData>()
        model.shapes.traverse { shapes += it }

        assertEquals(emptyList<Throwable>(), errors)
        // Fill first, then border, both filtered by the style's z-index.
        assertEquals(listOf(5, 5), shapes.map { it.filteringData.zIndex })
        val fill = shapes[0].getRenderData(screen)
        val border = shapes[1].getRenderData(screen)
        // #FF0000 gives a red of 1f for the fill, and #0000FF gives a blue of 1f for the border.
        assertEquals(1f, fill.color!!.red)
        assertEquals(1f, border.color!!.blue)

        val fillData = fill.vertexData!!
        assertEquals(GL_TRIANGLES, fillData.glDrawMode)
        // Triangulating the four corners adds no vertices.
        assertEquals(path.size, fillData.vertexCount)

        // Handles start at 1 (see the proxy), so subtracting 1 indexes the recorded list.
        val vertices = buffers[fillData.vertexBuffer.use(gl) - 1] as FloatArray
        val elements = buffers[fillData.elementsBuffer!!.use(gl) - 1] as ShortArray
        // Every element must name one of the four path vertices.
        assertTrue(elements.all { it in 0 until path.size })
        // Positions are stored relative to their bounds: x = startX + value * size.
        val pointer = fillData.positionPointer!!
        assertEquals(GL_FLOAT, pointer.type)
        val bounds = fillData.positionsBounds!!
        val positions = path.indices.map { i ->
            val at = (i * pointer.stride + pointer.offset) / 4
            // Each position is (x, y) = (lon, lat), which is why the checks below compare lon with
            // first and lat with second.
            bounds.startX + vertices[at] * bounds.size to bounds.startY + vertices[at + 1] * bounds.size
        }
        path.zip(positions).forEach { (location, position) ->
            assertEquals(location.second, position.first, 1e-6)
            assertEquals(location.first, position.second, 1e-6)
        }
        // The drawn triangles cover the concave polygon's area exactly, without the notch.
        val area = elements.take(fillData.elementsCount).chunked(3).filter { it.size == 3 }.sumOf { (a, b, c) ->
            val (ax, ay) = positions[a.toInt()]
            val (bx, by) = positions[b.toInt()]
            val (cx, cy) = positions[c.toInt()]
            // Half the cross product's magnitude is the triangle's area. For example, (0,0),
            // (2,4), (2,1) gives |2·1 − 4·2| / 2 = 3.
            abs((bx - ax) * (cy - ay) - (by - ay) * (cx - ax)) / 2
        }
        assertEquals(6.0, area, 1e-6)

        val borderData = border.vertexData!!
        // The border is a strip drawn straight from its vertices, with no element buffer.
        assertEquals(GL_TRIANGLE_STRIP, borderData.glDrawMode)
        assertEquals(null, borderData.elementsBuffer)
    }

    @Test
    fun everyCircleOfAStyleIsRendered() {
        val model = platform.createMapModel(parseJaldazaMapData(json)) as InternalMapModel
        val style = CircleStyle(Color.RED, DrawingType.OnGround, zValue = 9)
        (model as AdvancedMapModel).addShapes(listOf(CircleShape(style), CircleShape(style)))
        val shapes = mutableListOf<ShapeData>()
        model.shapes.traverse { shapes += it }

        // Z-index 9 separates the circles from the polygon at 5, and both must survive as separate
        // shapes.
        assertEquals(2, shapes.count { it.filteringData.zIndex == 9 })
    }

    @Test
    fun trianglesOfMoreThan32768VerticesConcatenate() {
        val quad = OutlineDataSet(List(4) { RawVertex() }, shortArrayOf(0, 1, 2, 0, 2, 3), GL_TRIANGLES)
        // 8193 quads of 4 vertices give 32772 vertices, past the 32768 indices a short holds. The
        // test passes if concatenation does not throw.
        OutlineDataSet.concatAll(List(8193) { quad })
    }

    @Test
    fun markersMadeWithoutAnIdStayDistinct() {
        val style = MarkerStyle.build { imageId = "pin"; imageBounds = Rectangle.ofSize(1.0, 1.0) }
        // Two markers at different locations must not collapse into one set entry.
        assertEquals(2, setOf(MarkerShape(style, GeoLocation(1.0, 1.0)), MarkerShape(style, GeoLocation(2.0, 2.0))).size)
    }

    @Test
    fun aShaderThatFailsToCompileIsLoggedWithItsLog() {
        // No GL error is pending; only the compile status (0) tells of the failure.
        val logged = mutableListOf<String>()
        val failingGl = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GLContext::class.java)) { _, method, args ->
            when (method.name) {
                "glxLogErrorMessage" -> logged += args[0] as String
                "glGetShaderInfoLog" -> return@newProxyInstance "syntax error"
            }
            // Int-returning calls must not return null. Returning 0 makes the compile status
            // report failure.
            if (method.returnType == Int::class.javaPrimitiveType) 0 else null
        } as GLContext
        failingGl.glxCompileNewShader(GL_VERTEX_SHADER, "void main() {")
        // The logged list is put in the failure message.
        assertTrue("$logged", logged.single().contains("syntax error"))
    }
}
