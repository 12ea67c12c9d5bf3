// Stand-in for the unavailable "Basic OSM Parser" library (info.pavie.basicosmparser), written from
// its callers in this project: only the members they use.
package info.pavie.basicosmparser.model

/**
 * An OSM node: a point at [lat], [lon] (degrees).
 */
class Node(id: String, val lat: Double, val lon: Double) : Element(id)
