/*
 * Builds every way style once, when the object is first used, and selects one from an OSM tag map.
 * byTags checks highway, then barrier, then building, then landuse or leisure. It returns a
 * PolylineStyle, a PolygonStyle or null, and the caller dispatches on that type. Highway and
 * land-use values missing from their lookup tables fall back to a default style of the same kind.
 * Every texture id resolves to null through allowTexture.
 */
package il.co.jaldaza.mapdata.source

import il.co.jaldaza.map.Color
import il.co.jaldaza.map.Rectangle
import il.co.jaldaza.map.shapes.DrawingType
import il.co.jaldaza.map.shapes.MapStyle
import il.co.jaldaza.map.shapes.MarkerStyle
import il.co.jaldaza.map.shapes.PolygonStyle
import il.co.jaldaza.map.shapes.PolylineStyle
import il.co.jaldaza.map.shapes.Size

internal object styles {

    private val isBorderScaled1 = false

    // Textures are disabled: no style gets a texture image.
    private fun allowTexture(@Suppress("UNUSED_PARAMETER") imageId: String): String? = null

    /**
     * The name defaults to empty. The highway table uses the name as its lookup key, so highway
     * styles must pass the exact tag value.
     */
    private fun MapStyle.Builder.commonParameters(zIndex: Int, name: String = "") {
        this.zIndex = zIndex
        this.name = name
    }

    /**
     * Declared above init so it already holds its value when the building style reads it; property
     * initializers and init run in source order.
     */
    val brown = rgb(165, 42, 42)

    private val highwayDefault: PolylineStyle
    private val barrier: PolylineStyle
    private val building: PolygonStyle
    private val landuseDefault: PolygonStyle

    val poi1MarkerStyle: MarkerStyle

    private val highwayMap: Map<String, PolylineStyle>
    private val landuseMap: Map<String, PolygonStyle>

    private fun ofHighway(type: String): PolylineStyle {
        return highwayMap[type] ?: highwayDefault
    }

    /**
     * A way tagged with both highway and building is styled as a highway, and landuse takes
     * precedence over leisure. Null means the way is not drawn.
     */
    fun byTags(tags: Map<String, String>): Any? = when {
        tags.containsKey("highway") -> ofHighway(tags.getValue("highway"))
        tags.containsKey("barrier") -> barrier
        tags.containsKey("building") -> building
        tags.containsKey("landuse") || tags.containsKey("leisure") -> {
            val type = tags["landuse"] ?: tags["leisure"] ?: throw Error()
            ofLanduse(type)
        }
        else -> null
    }

    private fun ofLanduse(type: String): PolygonStyle {
        return landuseMap[type] ?: landuseDefault
    }

    init {
        highwayDefault = with(PolylineStyle.Builder()) {
            commonParameters(Z_VALUE_POLYLINE)
            width = fixed(13.0)
            color = Color.WHITE
            borderColor = Color.BLACK
            borderWidth = fixed(0.0)
            textureLength = Size.fixed(32.28089887640449)

            textureImageId = allowTexture("texture4")
            textureIncludesBorder = true
            build()
        }

        // Keyed by each style's name, so highway "primary" finds the 25-pixel red style, while any
        // other value, such as "service", gets highwayDefault.
        highwayMap = buildList {
            add(with(PolylineStyle.Builder()) {
                commonParameters(Z_VALUE_POLYLINE, "primary")
                width = fixed(25.0)
                color = rgb(255, 0, 0)
                borderWidth = fixed(3.0)
                textureImageId = allowTexture("texture1")
                textureIncludesBorder = false
                build()
            })
            add(with(PolylineStyle.Builder()) {
                commonParameters(Z_VALUE_POLYLINE, "secondary")
                width = fixed(15.0)
                color = rgb(255, 40, 0)
                borderWidth = fixed(2.0)
                build()
            })
            add(with(PolylineStyle.Builder()) {
                commonParameters(Z_VALUE_POLYLINE, "tertiary")
                width = fixed(10.0)
                color = rgb(255, 80, 0)
                borderWidth = fixed(2.0)
                build()
            })
            add(with(PolylineStyle.Builder()) {
                commonParameters(Z_VALUE_POLYLINE, "residential")
                width = fixed(5.0)
                color = rgb(255, 120, 0)
                textureImageId = allowTexture("texture2")
                textureIncludesBorder = false
                build()
            })
        }.associateBy { it.name }

        // barriers
        barrier = with(PolylineStyle.Builder()) {
            commonParameters(Z_VALUE_POLYLINE)
            width = fixed(3.0)
            color = Color.fromARGB(-12303292)
            build()
        }

        // buildings
        building = with(PolygonStyle.Builder()) {
            commonParameters(Z_VALUE_POLYGON_BUILDINGS)
            color = brown
            borderWidth = fixed(5.0)
            borderColor = rgb(128, 128, 255)
            isBorderScaled = isBorderScaled1
            textureImageId = allowTexture("texture3")
            build()
        }

        // Land use: residential area, industrial, etc
        landuseDefault = with(PolygonStyle.Builder()) {
            borderWidth = fixed(1.0)
            color = Color.YELLOW
            isBorderScaled = isBorderScaled1
            commonParameters(Z_VALUE_POLYGON)
            build()
        }
        // Keys here are given explicitly, not taken from the style name, and the recreation_ground
        // style keeps an empty name. Any other landuse or leisure value, such as "forest", gets
        // the yellow landuseDefault.
        landuseMap = mapOf(
            with(PolygonStyle.Builder()) {
                borderWidth = fixed(1.0)
                color = rgb(160, 255, 0)
                isBorderScaled = isBorderScaled1
                commonParameters(Z_VALUE_POLYGON)
                "recreation_ground" to build()
            },
            with(PolygonStyle.Builder()) {
                borderWidth = fixed(1.0)
                color = rgb(80, 255, 0)
                isBorderScaled = isBorderScaled1
                commonParameters(Z_VALUE_POLYGON, "playground")
                "playground" to build()
            },
        )

        // POI markers
        poi1MarkerStyle = with(MarkerStyle.Builder()) {
            imageId = poi1
            imageBounds = Rectangle.ofSize(40.0, 40.0, 20.0, 40.0)
            markerDrawingType = DrawingType.OnViewScaled
            commonParameters(Z_VALUE_MARKER)
            build()
        }
    }
}
