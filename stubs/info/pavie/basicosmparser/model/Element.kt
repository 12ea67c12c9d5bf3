// Stand-in for the unavailable "Basic OSM Parser" library (info.pavie.basicosmparser), written from
// its callers in this project: only the members they use.
package info.pavie.basicosmparser.model

/**
 * An OSM element. [id] is the element kind's letter followed by its OSM id, e.g. "N12" or "W7".
 */
abstract class Element(val id: String) {
    /** The element's tags, key to value. */
    val tags: MutableMap<String, String> = LinkedHashMap()
}
