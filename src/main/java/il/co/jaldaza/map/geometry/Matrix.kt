package il.co.jaldaza.map.geometry

/**
 * 4x4 float matrix operations (column-major arrays) used by the render matrices; on Android these
 * are the platform's.
 */
typealias Matrix = android.opengl.Matrix
