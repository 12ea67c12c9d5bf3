/*
 * Converts JSON objects into map styles and map shapes. Styles are parsed first through
 * toMapStyle, and the resulting styles, keyed by id, must then be passed to toMapShape so that
 * each shape can look up its style and check that it has the right type. Each per-type parser runs
 * inside tryOrLog, so a failure is turned into a JaldazaMapParsingException, stored in the shared
 * errors list, passed to logFunction when one is set, and replaced by a null result. The two
 * dispatchers throw on an unknown type name instead of recording it.
 */
package il.co.jaldaza.mapdata

import il.co.jaldaza.geo.GeoLocation
import il.co.jaldaza.map.Rectangle
import il.co.jaldaza.map.shapes.GroundImageShape
import il.co.jaldaza.map.shapes.GroundImageStyle
import il.co.jaldaza.map.shapes.MapShape
import il.co.jaldaza.map.shapes.MapStyle
import il.co.jaldaza.map.shapes.MarkerShape
import il.co.jaldaza.map.shapes.MarkerStyle
import il.co.jaldaza.map.shapes.PolygonShape
import il.co.jaldaza.map.shapes.PolygonStyle
import il.co.jaldaza.map.shapes.PolylineShape
import il.co.jaldaza.map.shapes.PolylineStyle
import il.co.jaldaza.map.shapes.Size
import il.co.jaldaza.map.shapes.TextShape
import il.co.jaldaza.map.shapes.TextStyle

/**
 * One instance collects errors across all of its parse calls, so reading errors after a batch
 * reports every style or shape that was dropped from that batch.
 */
internal class JsonMapConverter2(
) {
    /**
     * Returns the backing mutable list typed as List, so a reference taken earlier also shows
     * errors added later.
     */
    val errors: List<Throwable>
        get() = _errors

    private val _errors = mutableListOf<Throwable>()

    private var logFunction: ((Throwable)->Unit)? = null

    /**
     * Records the error before calling logFunction, so it is kept even if logging throws.
     */
    fun onError(error: Throwable) {
        _errors.add(error)
        logFunction?.invoke(error)
    }

    /**
     * The style id comes from "styleId" or, if that has no value, from "markerStyleId", and it
     * must resolve to a MarkerStyle. "floor" may be absent, in which case it becomes null.
     */
    fun AbstractJSONObject.toMarkerShape(styles: Map<Long, MapStyle>): MarkerShape? = tryOrLog(this, "MarkerShape") {
        val json = this
        val id = json.getLong("id")
        val styleId = json.getLongFrom("styleId", "markerStyleId")
        val style = getStyle<MarkerStyle>(styles, styleId)
        val clickValue = getClickValue(json)
        val location = project(json.getGeoLocation("location"))
        val floor = json.getIntOrNull("floor")

        MarkerShape(
            style = style,
            location = location,
            clickValue = clickValue,
            id = id,
            floor = floor,
        )
    }

    // Reads name1, falling back to name2 when name1 has no value.
    private fun AbstractJSONObject.getLongFrom(name1: String, name2: String): Long {
        return if (hasNoValue(name1)) getLong(name2) else getLong(name1)
    }

    /**
     * Returns null when "info" has no value. Otherwise it builds a map of the info keys, leaving
     * out any key for which getStringOrNull gives null, so an info object can produce an empty map
     * rather than null.
     */
    private fun getClickValue(json: AbstractJSONObject): Any? =
        if (json.hasNoValue("info")) null
        else {
            val info = json.getJSONObject("info")
            info.keys().asSequence().mapNotNull { key ->
                info.getStringOrNull(key)?.let { key to it }
            }.toMap()
        }

    /**
     * "content" is read with getString and has no fallback, so a text shape without it fails and
     * is dropped by tryOrLog.
     */
    fun AbstractJSONObject.toTextShape(styles: Map<Long, MapStyle>): TextShape? = tryOrLog(this, "TextShape") {
        val json = this
        val id = json.getLong("id")
        val styleId = json.getLongFrom("styleId", "textStyleId")
        val style = getStyle<TextStyle>(styles, styleId)
        val clickValue = getClickValue(json)
        val location = project(json.getGeoLocation("location"))
        val text = json.getString("content")
        val floor = json.getIntOrNull("floor")

        TextShape(
            style = style,
            content = text,
            id = id,
            floor = floor,
            location = location,
            clickValue = clickValue,
        )
    }

    /**
     * The thrown IllegalArgumentException for a missing image is caught by tryOrLog like any other
     * failure. The quad corners are passed in the fixed order leftTop, rightTop, rightBottom,
     * leftBottom. No clickValue is read for this shape.
     */
    fun AbstractJSONObject.toGroundImageShape(styles: Map<Long, MapStyle>): GroundImageShape? = tryOrLog(this, "GroundImageShape") {
        val json = this
        val id = json.getLong("id")
        val styleId = json.getLongFrom("styleId", "groundImageStyleId")
        val style = getStyle<GroundImageStyle>(styles, styleId)
        val image = json.getStringOrNull("image") ?: throw IllegalArgumentException("missing image in ground shape '${id}'")
        val quad = json.getJSONObject("quad")
        val quadParam = listOf(
            quad.getGeoLocation("leftTop"),
            quad.getGeoLocation("rightTop"),
            quad.getGeoLocation("rightBottom"),
            quad.getGeoLocation("leftBottom"),
        )
        val floor = json.getIntOrNull("floor")

        GroundImageShape(
            style = style,
            quadLocations = quadParam,
            imageId = image,
            id = id,
            floor = floor,
        )
    }

    /**
     * Each path point is passed through project, and the whole list then goes through polygon,
     * which applies withoutSequentialDuplications, before being stored as the polygon's locations.
     */
    fun AbstractJSONObject.toPolygonShape(styles: Map<Long, MapStyle>): PolygonShape? = tryOrLog(this, "PolygonShape"
    ) {
        val json = this
        val id = json.getLong("id")
        val styleId = json.getLongFrom("styleId", "polygonStyleId")
        val style = getStyle<PolygonStyle>(styles, styleId)
        val clickValue = getClickValue(json)
        val path = json.getJSONObjectArray("path") { project(it.toGeoLocation()) }
        val polygon = polygon(path)
        val floor = json.getIntOrNull("floor")

        PolygonShape(
            style = style,
            locations = polygon,
            clickValue = clickValue,
            id = id,
            floor = floor
        )
    }

    /**
     * Returns its argument unchanged. Shape locations pass through it before they are stored.
     */
    fun <T> project(x: T): T = x

    private fun polygon(locations: List<GeoLocation>): List<GeoLocation> {
        return locations.withoutSequentialDuplications()
    }

    /**
     * Unlike polygons, the path is kept as read, with no withoutSequentialDuplications step.
     * "arrowsEnabled" is read with getBooleanOrFalse.
     */
    fun AbstractJSONObject.toPolylineShape(styles: Map<Long, MapStyle>): PolylineShape? = tryOrLog(this, "PolylineShape") {
        val json = this
        val id = json.getLong("id")
        val styleId = json.getLongFrom("styleId", "polylineStyleId")
        val style = getStyle<PolylineStyle>(styles, styleId)
        val path = json.getJSONObjectArray("path") { project(it.toGeoLocation()) }
        val clickValue = getClickValue(json)
        val floor = json.getIntOrNull("floor")
        val isArrowsEnabled = json.getBooleanOrFalse("arrowsEnabled")

        PolylineShape(
            style = style,
            locations = path,
            clickValue = clickValue,
            id = id,
            floor = floor,
            arrowsEnable = isArrowsEnabled
        )
    }

    /**
     * Both lookup failures throw: a missing id gives NoSuchElementException from getStyleUntyped,
     * and a wrong type gives IllegalArgumentException. For example, a MarkerShape whose styleId 7
     * maps to a TextStyle fails the is-MarkerStyle check, so tryOrLog records the error and the
     * shape becomes null.
     */
    private inline fun <reified T> getStyle(styles: Map<Long, MapStyle>, id: Long): T {
        val style = getStyleUntyped(styles, id)
        if (style is T) {
            return style
        } else {
            throw IllegalArgumentException("The style (id $id) is not of the appropriate type ${T::class}")
        }
    }

    private fun getStyleUntyped(styles: Map<Long, MapStyle>, id: Long): MapStyle =
        styles[id] ?: throw NoSuchElementException("No style with id $id.")

    /**
     * Inside apply, the common parameters are set first and the marker-specific fields after them.
     * "image" is required. The four image size and pivot values are read with getDouble0 and
     * combined through Rectangle.ofSize into imageBounds.
     */
    fun AbstractJSONObject.toMarkerStyle(): MarkerStyle? = tryOrLog(this, "MarkerStyle") {
        val json = this
        val id = json.getLong("id")
        val settings = MarkerStyle.Builder().apply {
            setMapStyleCommonParameters(this, json)
            val image = json.getStringOrNull("image") ?: throw IllegalArgumentException("no texture image. style id: $id")
            imageId = image
            imageBounds = Rectangle.ofSize(
                width = json.getDouble0("imageWidth"),
                height = json.getDouble0("imageHeight"),
                pivotX = json.getDouble0("imagePivotX"),
                pivotY = json.getDouble0("imagePivotY"),
            )
        }.build()

        settings
    }

    /**
     * Only the common style parameters are read for this style type.
     */
    fun AbstractJSONObject.toGroundImageStyle(): GroundImageStyle? = tryOrLog(this, "GroundImageStyle") {
        val json = this
        val settings = GroundImageStyle.Builder().apply {
            setMapStyleCommonParameters(this, json)
        }.build()

        settings
    }

    /**
     * Runs one parse step and turns any Throwable into a JaldazaMapParsingException that is
     * recorded through onError, returning null instead of rethrowing. So a single bad shape or
     * style is dropped while the rest of the map still loads.
     */
    private fun <T> tryOrLog(
        json: AbstractJSONObject,
        parsedObjectName: String?,
        action: () -> T,
    ): T? {
        try {
            return action()
        }
        catch (e: Throwable) {
            // Builds a message such as "Error on parsing a MarkerShape (id=12) (name='Gate'): "
            // followed by the exception's toString. When parsedObjectName is null, the message
            // says "map data" instead.
            val msg = buildString {
                append("Error on parsing")

                if (parsedObjectName == null) {
                    append(" map data")
                } else {
                    append(" a ")
                    append(parsedObjectName)
                }

                // The id and name are added only when the JSON has a value for them, so a failing
                // object without an id still produces a message.
                if (!json.hasNoValue("id")) {
                    append(" (id=")
                    append(json.getLong("id"))
                    append(")")
                }

                if (!json.hasNoValue("name")) {
                    append(" (name='")
                    append(json.getString("name"))
                    append("')")
                }

                append(": ")
                append(e.toString())
            }
            // Passes the caught throwable as the cause, so its stack trace stays available in
            // errors.
            onError(JaldazaMapParsingException(msg, e))
            return null
        }
    }

    fun AbstractJSONObject.toTextStyle(): TextStyle? = tryOrLog(this, "TextStyle") {
        val json = this
        val settings = TextStyle.Builder().apply {
            setMapStyleCommonParameters(this, json)
            size = json.getDouble0("size")
            color = json.getColor0("color")
            strokeWidth = json.getDouble0("strokeWidth")
            strokeColor = json.getColor0("strokeColor")
        }.build()

        settings
    }

    /**
     * A blank "textureImage" is treated the same as a missing one and gives a null textureImageId.
     * Both width values default to Size.zero. arrowsMarker and fragments are set only when
     * "arrowsMarker" and "circles" have values; otherwise they stay null.
     */
    fun AbstractJSONObject.toPolylineStyle(): PolylineStyle? = tryOrLog(this, "PolylineStyle") {
        val json = this
        val settings = PolylineStyle.Builder().apply {
            setMapStyleCommonParameters(this, json)
            width = json.getSize("weight", Size.zero())
            color = json.getColor0("color", "opacity")
            val textureImageId = json.getStringOrNull("textureImage")?.takeIf { it.isNotBlank() }
            this.textureImageId = textureImageId
            textureLength = Size.fixed(json.getDouble0("textureLength"))
            borderColor = json.getColor0("borderColor", "borderOpacity")
            borderWidth = json.getSize("borderWeight", Size.zero())
            val arrowsMarker = if (json.hasNoValue("arrowsMarker")) null else json.getJSONObject("arrowsMarker").toArrowsMarker()
            this.arrowsMarker = arrowsMarker
            fragments = if (!json.hasNoValue("circles")) {
                PolylineStyle.FragmentsSetting(
                    stride = json.getJSONObject("circles").getSize("stride"))
            } else null
        }.build()

        settings
    }

    /**
     * All five fields are required and read without defaults, so a missing id, name, zIndex,
     * minZoom or maxZoom throws inside the caller's tryOrLog and drops the style.
     */
    private fun setMapStyleCommonParameters(builder: MapStyle.Builder, json: AbstractJSONObject) {
        builder.id = json.getLong("id")
        builder.name = json.getString("name")
        builder.zIndex = json.getInt("zIndex")
        builder.minZoomLevel = json.getInt("minZoom")
        builder.maxZoomLevel = json.getInt("maxZoom")
    }

    /**
     * A blank "textureImage" becomes null, as in polyline styles. The border width defaults to
     * Size.zero.
     */
    fun AbstractJSONObject.toPolygonStyle(): PolygonStyle? = tryOrLog(this, "PolygonStyle") {
        val json = this
        val settings = PolygonStyle.Builder().apply {
            setMapStyleCommonParameters(this, json)
            color = json.getColor0("color", "opacity")
            val textureImageId = json.getStringOrNull("textureImage")?.takeIf { it.isNotBlank() }
            this.textureImageId = textureImageId
            textureWidth = json.getDouble0("textureWidth")
            textureHeight = json.getDouble0("textureHeight")

            borderColor = json.getColor0("borderColor", "borderOpacity")
            borderWidth = json.getSize("borderWeight", Size.zero())
        }.build()

        settings
    }

    /**
     * Removes a trailing "Style" suffix, so "Marker" and "MarkerStyle" both select the marker
     * parser. Reading "styleType" and the unsupported-type throw both happen outside tryOrLog, so
     * those exceptions reach the caller and are not added to errors.
     */
    fun AbstractJSONObject.toMapStyle(): MapStyle? {
        val styleType = getString("styleType").removeSuffix("Style")
        return when (styleType) {
            "Marker" -> toMarkerStyle()
            "Text" -> toTextStyle()
            "Polyline" -> toPolylineStyle()
            "GroundImage" -> toGroundImageStyle()
            "Polygon" -> toPolygonStyle()
            else -> throw JaldazaMapParsingException("unsupported styleType '$styleType'.")
        }
    }

    /**
     * Uses the same suffix handling as toMapStyle, here with "Shape". The styles map must already
     * hold every style id that the shapes refer to, or getStyle throws and the shape is dropped.
     */
    fun AbstractJSONObject.toMapShape(styles: Map<Long, MapStyle>): MapShape? {
        val shapeType = getString("shapeType").removeSuffix("Shape")
        return when (shapeType) {
            "Marker" -> toMarkerShape(styles)
            "Text" -> toTextShape(styles)
            "Polyline" -> toPolylineShape(styles)
            "GroundImage" -> toGroundImageShape(styles)
            "Polygon" -> toPolygonShape(styles)
            else -> throw JaldazaMapParsingException("unsupported shapeType '$shapeType'.")
        }
    }
}
