package il.co.jaldaza.cemeterynavigation.ui.vm.utils.maps

import il.co.jaldaza.navigation.data.NavLocation

data class RouteViewing(
    val paths: List<Path>,
    val markers: List<Marker>
) {
    companion object {
        val pathStyles: List<PathStyle> = RoutePathType.values().map { it.style }
    }

    data class Path(
        val locations: List<NavLocation>,
        val style: PathStyle,
        val floor: Int? = null
    ) {
        /**
         * Throws IllegalArgumentException unless style.name equals a PathType constant name
         * exactly, so a PathStyle with any other name cannot become a Path.
         */
        val pathType = PathType.valueOf(style.name)
    }

    data class PathStyle(
        val name: String,
        val fragments: Boolean,
        val color: String,
        val borderColor: String,
        val width: Double,
        val borderWidth: Double
    )

    enum class PathType {
        Drive,
        WalkAccessible,
        WalkInaccessible,
        Virtual;

        companion object {
            val values: List<PathType> = PathType.values().toList()
        }
    }

    data class Marker(
        val imageId: MarkerImageId,
        val location: NavLocation,
        val floor: Int? = null,
        val floorAction: FloorAction? = null,
        val transparentOnOtherFloors: Boolean = false
    )

    enum class MarkerImageId(val imageName: String) {
        /**
         * PathEnter and PathExit share one image name, so both show the same picture.
         */
        PathEnter("path_entrance"),
        PathExit("path_entrance"),
        PathUp("path_up"),
        PathDown("path_down"),
        DestinationImage("path_destination"),
        RouteParking("path_parking")
    }

    sealed class FloorAction {
        companion object {
            // Matches e.g. "Select(2)" or "Flip(1,out)"; "out" stands for no floor.
            private val regex = Regex("([a-zA-Z]+)\\((-?\\d+|out)(,(-?\\d+|out))?\\)")

            private fun toFloorInt(string: String) = if (string == "out") null else string.toInt()

            private fun toFloorString(floor: Int?): String = floor?.toString() ?: "out"

            fun parse(string: String): FloorAction {
                // Spaces are dropped first, so "Flip(1, out)" matches the same as "Flip(1,out)".
                val s = string.replace(" ", "")
                return regex.matchEntire(s)?.groupValues?.let { group ->
                    val prefix = group[1]
                    // Group 4 is the second floor; for "Select" it may be empty and is ignored,
                    // while "Flip" with one floor reaches toFloorInt with "" and throws
                    // NumberFormatException.
                    when (prefix) {
                        "Select" -> Select(toFloorInt(group[2]))
                        "Flip" -> Flip(toFloorInt(group[2]), toFloorInt(group[4]))
                        else -> throw IllegalArgumentException("Unexpected prefix '$prefix'.")
                    }
                } ?: throw IllegalArgumentException("Bad format. string: $string")
            }

            /**
             * Any parse failure, including an unknown prefix or a bad number, is printed and
             * becomes null instead of propagating.
             */
            fun parseOrNull(string: String): FloorAction? =
                try {
                    FloorAction.parse(string)
                } catch (exception: Throwable) {
                    println(exception)
                    null
                }
        }

        data class Flip(val firstFloor: Int?, val secondFloor: Int?) : FloorAction() {
            /**
             * Writes the same text parse reads, so parse(Flip(-1,null).toString()) gives back
             * Flip(-1,null) through "Flip(-1,out)".
             */
            override fun toString(): String {
                return "Flip(${toFloorString(this.firstFloor)},${toFloorString(this.secondFloor)})"
            }
        }

        data class Select(val floor: Int?) : FloorAction() {
            override fun toString(): String {
                return "Select(${toFloorString(this.floor)})"
            }
        }
    }
}
