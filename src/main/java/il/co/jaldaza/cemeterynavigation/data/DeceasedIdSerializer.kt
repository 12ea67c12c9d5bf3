/*
 * Turns a DeceasedId into a plain JSON string holding its guid, and rebuilds it through the string
 * constructor.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.docserial.json.asSerializer
import il.co.jaldaza.docserial.json.stringJsonConverter
import kotlinx.serialization.KSerializer

class DeceasedIdSerializer: KSerializer<DeceasedId> by stringJsonConverter(::DeceasedId, DeceasedId::guid)
        .asSerializer("DeceasedId")
