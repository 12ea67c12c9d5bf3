package il.co.jaldaza.map.shapes

/**
 * Marks the map style builder DSL, so nested builder blocks cannot reach outer receivers.
 */
@DslMarker
@Target(AnnotationTarget.CLASS, AnnotationTarget.TYPE)
annotation class MapDsl
