/*
 * Gives each of four route path kinds a fixed PathStyle: Drive is solid and thinner, the two
 * walking kinds are dotted and wider and differ only in fill colour, and Virtual is dotted grey.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.utils.maps

/**
 * The name inside each style matches its enum constant's name.
 */
enum class RoutePathType(val style: RouteViewing.PathStyle) {
    Drive(
        RouteViewing.PathStyle(
            name = "Drive",
            isDotted = false,
            colour = color("#00963C"),
            outlineColour = color("#0D560D"),
            lineWidth = 6.0,
            zIndex = 1.0
        )
    ),
    /**
     * Same fill colour as Drive, distinguished by the dotted pattern, black outline and greater
     * width.
     */
    WalkAccessible(
        RouteViewing.PathStyle(
            name = "WalkAccessible",
            isDotted = true,
            colour = color("#00963C"),
            outlineColour = color("#000000"),
            lineWidth = 11.0,
            zIndex = 1.0
        )
    ),
    WalkInaccessible(
        RouteViewing.PathStyle(
            name = "WalkInaccessible",
            isDotted = true,
            colour = color("#A00000"),
            outlineColour = color("#000000"),
            lineWidth = 11.0,
            zIndex = 1.0
        )
    ),
    /**
     * All four styles share zIndex 1.0.
     */
    Virtual(
        RouteViewing.PathStyle(
            name = "Virtual",
            isDotted = true,
            colour = color("#808080"),
            outlineColour = color("#575757"),
            lineWidth = 6.0,
            zIndex = 1.0
        )
    )
}
