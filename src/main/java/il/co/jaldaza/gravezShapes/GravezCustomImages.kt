/*
 * Holds the image URLs for route markers and gathers them into one collection.
 */
package il.co.jaldaza.gravezShapes

object GravezCustomImages {
	val jaldazaDestinationImage = "https://markers.example/images/custom-markers/path_destination.png"
	val routeParking =  "https://markers.example/images/custom-markers/path_parking.png"
	val pathUp = "https://markers.example/images/custom-markers/path_up.png"
	val pathDown = "https://markers.example/images/custom-markers/path_down.png"
	val pathEnter = "https://markers.example/images/custom-markers/path_entrance.png"
	val pathExit = "https://markers.example/images/custom-markers/path_entrance.png"
	/**
	 * distinct() drops repeated URLs, so this holds five entries, because pathEnter and pathExit
	 * name the same image.
	 */
	val all: Collection<String> = arrayOf(jaldazaDestinationImage, routeParking, pathUp, pathDown, pathEnter, pathExit).distinct()
}
