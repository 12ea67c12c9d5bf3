/*
 * Lists the style shape processors for this stage. All but two share the given map projection, and
 * text processing also takes the bitmap factory.
 */
package il.co.jaldaza.map.shapesProcessor.processors3

import il.co.jaldaza.map.MapProjection
import il.co.jaldaza.map.TextBitmapFactory

fun getProcessors3(
    mapProjection: MapProjection,
    textBitmapFactory: TextBitmapFactory
) = arrayOf<StyleShapeProcessor>(
    PolygonProcessor(mapProjection),
    FragmentLineProcessor(mapProjection),
    PolylineProcessor(mapProjection),
    MarkerProcessor(mapProjection),
    TextProcessor(mapProjection, textBitmapFactory),
    CircleProcessor(),
    MyLocationProcessor(),
    GroundImageShapeProcessor(mapProjection)
)
