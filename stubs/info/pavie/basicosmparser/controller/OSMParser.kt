// Stand-in for the unavailable "Basic OSM Parser" library (info.pavie.basicosmparser), written from
// its callers in this project: only the members they use.
package info.pavie.basicosmparser.controller

import info.pavie.basicosmparser.model.Element
import info.pavie.basicosmparser.model.Node
import info.pavie.basicosmparser.model.Way
import org.xml.sax.Attributes
import org.xml.sax.InputSource
import org.xml.sax.helpers.DefaultHandler
import java.io.StringReader
import javax.xml.parsers.SAXParserFactory

/**
 * Reads OSM XML (nodes, ways and their tags; other elements are skipped).
 */
class OSMParser {

    /**
     * @param osmXml the OSM XML document's text.
     * @return the nodes and ways by id ("N" + node id, "W" + way id), in document order. A way's
     * node reference to a node that is not in the document is left out of its nodes.
     */
    fun parse(osmXml: String): Map<String, Element> {
        val elements = LinkedHashMap<String, Element>()
        val handler = object : DefaultHandler() {
            private var current: Element? = null

            override fun startElement(uri: String?, localName: String?, qName: String, attributes: Attributes) {
                when (qName) {
                    "node" -> current = Node(
                        "N" + attributes.getValue("id"),
                        attributes.getValue("lat").toDouble(),
                        attributes.getValue("lon").toDouble()
                    ).also { elements[it.id] = it }
                    "way" -> current = Way("W" + attributes.getValue("id")).also { elements[it.id] = it }
                    "nd" -> {
                        val way = current as? Way ?: return
                        (elements["N" + attributes.getValue("ref")] as? Node)?.let { way.nodes.add(it) }
                    }
                    "tag" -> current?.tags?.put(attributes.getValue("k"), attributes.getValue("v"))
                }
            }

            override fun endElement(uri: String?, localName: String?, qName: String) {
                if (qName == "node" || qName == "way") current = null
            }
        }
        SAXParserFactory.newInstance().newSAXParser().parse(InputSource(StringReader(osmXml)), handler)
        return elements
    }
}
