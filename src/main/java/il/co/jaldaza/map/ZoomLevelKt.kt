@file:JvmName("ZoomLevelKt")

package il.co.jaldaza.map

/**
 * Converts internal integer zoom level to ZoomLevel instance.
 */
fun Int.toZoomLevel(): ZoomLevel {
    return ZoomLevel.of(this)
}

/**
 * Function allows to ensure that scale is in the range supported by ZoomLevel.
 */
fun requireScaleInZoomLevelRange(scale: Double, parameterName: String = "scale") {
    // Bounds are 2^-16 and 2^31; NaN fails both comparisons and is rejected.
    require(ZoomLevel.min.toScale() <= scale && scale <= ZoomLevel.max.toScale()) {
        "$parameterName is out of ZoomLevel range. $parameterName: $scale"
    }
}

/**
 * Function allows to ensure that zoom level is in the range supported by ZoomLevel.
 */
fun requireLevelInZoomLevelRange(level: Int, parameterName: String = "level") {
    require(ZoomLevel.min.toInt() <= level && level <= ZoomLevel.max.toInt()) {
        "$parameterName is out of ZoomLevel range. $parameterName: $level"
    }
}

/**
 * Check whether current zoom level is in its supposed-to-be-visible range.
 */
fun isVisibleOnZoomLevel(current: ZoomLevel, start: ZoomLevel, end: ZoomLevel): Boolean {
    // The range is half-open: a level equal to end is not visible, so start == end never shows
    // anything.
    return current >= start && current < end
}
