/*
 * Builds map shapes from each ShapeFactoryOptions variant and wraps each one in a handle bound to
 * the shared AdvancedMapModel. drawWithHandle is the only public entry point. It dispatches on the
 * variant, either builds the shape inline or hands it to a private builder, then casts the handle
 * to the caller's mutator type. Styled variants get their style through a StyleRef, either looked
 * up by id through the injected getStyle lambda or taken from an embedded style object. Only the
 * my-location shape is given shapeChangeListener, the projection and the platform animation runner
 * here.
 */
package il.co.jaldaza.map.model

import il.co.jaldaza.geo.GeoLocation
import il.co.jaldaza.map.AdvancedMapModel
import il.co.jaldaza.map.Color
import il.co.jaldaza.map.MapProjection
import il.co.jaldaza.map.MyLocationShapeHandleImpl
import il.co.jaldaza.map.MyLocationShapeMutator
import il.co.jaldaza.map.Rectangle
import il.co.jaldaza.map.ShapeFactoryOptions
import il.co.jaldaza.map.ShapeHandle
import il.co.jaldaza.map.ShapeHandleImpl
import il.co.jaldaza.map.ShapesFactory
import il.co.jaldaza.map.StyleRef
import il.co.jaldaza.map.platform.PlatformProvider
import il.co.jaldaza.map.shapes.CircleShape
import il.co.jaldaza.map.shapes.CircleStyle
import il.co.jaldaza.map.shapes.DrawingType
import il.co.jaldaza.map.shapes.GrowingEffect
import il.co.jaldaza.map.shapes.MapShape
import il.co.jaldaza.map.shapes.MapStyle
import il.co.jaldaza.map.shapes.MarkerShape
import il.co.jaldaza.map.shapes.MarkerStyle
import il.co.jaldaza.map.shapes.MyLocationShape
import il.co.jaldaza.map.shapes.MyLocationStyle
import il.co.jaldaza.map.shapes.PolygonShape
import il.co.jaldaza.map.shapes.PolygonStyle
import il.co.jaldaza.map.shapes.PolylineShape
import il.co.jaldaza.map.shapes.PolylineStyle
import il.co.jaldaza.map.shapes.Size
import il.co.jaldaza.map.shapes.TextShape
import il.co.jaldaza.map.shapes.TextStyle
import il.co.jaldaza.map.toFloor

class ShapesFactoryImpl(
    private val platformProvider: PlatformProvider,
    private val mapProjection: MapProjection,
    private val shapeChangeListener: (MapShape) -> Unit,
    private val mapModel: AdvancedMapModel,
    private val getStyle: (String) -> MapStyle,
) :
    ShapesFactory {

    private fun newPolygon(style: PolygonStyle, initialPoints: List<GeoLocation>, clickValue: Any? = null): ShapeHandle<*> =
        makeHandle(
            PolygonShape(
                style, initialPoints, clickValue
            )
        )


    private fun newPolyline(options: ShapeFactoryOptions.Polyline): ShapeHandle<*> =
        makeHandle(
            PolylineShape(
                style = PolylineStyle.build {
                    zIndex = Z_VALUE_PATH
                    color = options.color
                    width = Size.fixed(options.width)
                    // A null border color falls back to black. Both widths are wrapped with
                    // Size.fixed.
                    borderColor = options.borderColor ?: Color.BLACK
                    borderWidth = Size.fixed(options.borderWidth)
                    // The style name records whether fragments are enabled, so the two polyline
                    // kinds get different names.
                    name = if (!options.fragments) "newPolyline" else "newPolyline with fragments"
                    fragmentsEnabled = options.fragments
                },
                locations = options.locations,
                clickValue = options.clickValue,
                floor = options.floor
            )
        )

    private fun newText(
        style: TextStyle,
        location: GeoLocation,
        content: String,
        width: Double = 0.0,
        clickValue: Any? = null,
    ): ShapeHandle<*> =
        makeHandle(
            TextShape(
                style, location, content, width, clickValue
            )
        )

    private fun newMyLocation(
        markerImageId: String,
        markerRelativeBounds: Rectangle,
        circleColor: Color,
        circleBorderColor: Color,
        circleBorderWidth: Double,
    ): ShapeHandle<MyLocationShapeMutator> {
        val style = MyLocationStyle(
            markerImageId = markerImageId,
            markerRelativeBounds = markerRelativeBounds,
            circleColor = circleColor,
            circleBorderColor = circleBorderColor,
            zIndex = Z_VALUE_MY_LOCATION,
            circleBorderWidth = circleBorderWidth,
            )
        // setShape attaches shapeChangeListener to the shape before it is wrapped. The result is a
        // MyLocationShapeHandleImpl rather than the generic ShapeHandleImpl, which gives the
        // handle a MyLocationShapeMutator type.
        return MyLocationShapeHandleImpl(
            mapModel,
            MyLocationShape(style, mapProjection, platformProvider::runAnimation)
                .setShape()
        )
    }

    /**
     * Each branch yields a handle whose type parameter is erased at runtime, so the final cast to
     * ShapeHandle<Mutator> is never checked. It is only correct while each options variant's
     * Mutator type matches the handle its branch builds.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <Mutator> drawWithHandle(options: ShapeFactoryOptions<out Mutator>): ShapeHandle<Mutator> =
        when (options) {
            is ShapeFactoryOptions.Polyline -> {
                newPolyline(options)
            }

            is ShapeFactoryOptions.Marker -> {
                MarkerShape(
                    MarkerStyle.build {
                        name = options.imageId
                        markerDrawingType = DrawingType.OnView
                        zIndex = Z_VALUE_MARKERS
                        imageId = options.imageId
                        imageBounds = options.relativeBounds
                        // A growing effect with parameters 2000 and 1.15 is attached only when
                        // showGrowingEffect is set. Otherwise the style carries null.
                        growingEffect = if (options.showGrowingEffect) {
                            GrowingEffect(2000, 1.15)
                        } else {
                            null
                        }
                        // With showTransparentOnOtherFloors set, the floor moves from the shape
                        // into the style. For options.floor = 2, the style gets dynamicFloor =
                        // 2.toFloor() at opacity 0.5 and the shape's floor is null. Without the
                        // flag, the shape keeps floor 2 and no dynamic floor is set.
                        if (options.showTransparentOnOtherFloors) {
                            dynamicFloor = options.floor.toFloor()
                            dynamicFloorOpacity = 0.5
                        }
                    },
                    options.location,
                    options.clickValue,
                    floor = if (options.showTransparentOnOtherFloors) null else options.floor
                ).let(::makeHandle)
            }

            is ShapeFactoryOptions.MyLocation -> {
                newMyLocation(
                    options.markerImageId,
                    options.markerRelativeBounds,
                    options.circleColor,
                    options.circleBorderColor,
                    options.circleBorderWidth
                )
            }

            is ShapeFactoryOptions.DebugCircle -> {
                newDebugCircle(options)
            }

            is ShapeFactoryOptions.StyledPolyline -> {
                // The reified cast checks that the resolved style really is a PolylineStyle. A
                // style of another type makes the cast fail with ClassCastException.
                val style: PolylineStyle = getStyle(options.styleRef)
                PolylineShape(
                    style = style,
                    locations = options.locations
                )
                    .let(::makeHandle)
            }

            is ShapeFactoryOptions.StyledMarker -> {
                val style: MarkerStyle = getStyle(options.styleRef)
                MarkerShape(
                    style = style,
                    location = options.location
                )
                    .let(::makeHandle)
            }
        }
            .let { result ->
                @Suppress("UNCHECKED_CAST")
                result as ShapeHandle<Mutator>
            }

    /**
     * Because T is reified, the `as T` cast is a real runtime check against the requested style
     * class. A null result from getStyleUntyped cannot pass a cast to the non-null T.
     */
    private inline fun <reified T : MapStyle> getStyle(styleRef: StyleRef): T {
        val style = getStyleUntyped(styleRef)
        return style as T
    }

    /**
     * Inside this method, getStyle.invoke refers to the constructor's (String) -> MapStyle lambda,
     * not to the private generic getStyle. An Id ref is looked up by its idValue, while an Object
     * ref returns its embedded style unchanged.
     */
    private fun getStyleUntyped(styleRef: StyleRef): MapStyle? =
        when (styleRef) {
            is StyleRef.Id -> getStyle.invoke(styleRef.idValue)
            is StyleRef.Object -> styleRef.style
        }

    private fun newDebugCircle(options: ShapeFactoryOptions.DebugCircle): ShapeHandle<*> {
        val shape = CircleStyle(
            color = options.color,
            drawingType = DrawingType.OnView,
            zValue = Z_VALUE_MARKERS,
        ).let {
            // The second CircleShape argument is 15.0 / 2.0 = 7.5.
            CircleShape(it, 15.0 / 2.0)
        }
        // The geographic location is projected to map x and y once, when the circle is created,
        // and the point is set before the shape is wrapped.
        val (x, y) = mapProjection.locationToMap(options.location)
        shape.setPoint(x, y)
        return makeHandle(shape)
    }


    /**
     * Registers shapeChangeListener on the receiver and returns that same receiver, so it can be
     * chained in an expression.
     */
    private fun <S : MapShape> S.setShape(): S {
        addChangeListener(shapeChangeListener)
        return this
    }

    /**
     * Wraps a shape in a generic handle bound to mapModel. No change listener is registered here.
     */
    private fun makeHandle(shape: MapShape): ShapeHandleImpl<*> =
        ShapeHandleImpl(
            mapModel,
            shape,
        )

    /**
     * Paths use 300, markers and debug circles share 301, and the my-location shape uses 400. The
     * numeric order is what fixes their relative zIndex.
     */
    protected companion object {
        const val Z_VALUE_PATH = 300
        const val Z_VALUE_MARKERS = 301
        const val Z_VALUE_MY_LOCATION = 400
    }
}
