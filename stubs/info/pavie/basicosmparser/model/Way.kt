// Stand-in for the unavailable "Basic OSM Parser" library (info.pavie.basicosmparser), written from
// its callers in this project: only the members they use.
package info.pavie.basicosmparser.model

/**
 * An OSM way: the nodes it passes through, in order.
 */
class Way(id: String) : Element(id) {
    val nodes: MutableList<Node> = ArrayList()
}
