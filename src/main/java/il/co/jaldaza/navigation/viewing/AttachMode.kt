/*
 * Three modes choosing how user-to-route distance is measured before snapping.
 */
package il.co.jaldaza.navigation.viewing

enum class AttachMode {
    Never,
    Point,
    Radius,
}
