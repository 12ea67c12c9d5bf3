package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.cemeterynavigation.data.json.asSyncCollection
import il.co.jaldaza.docserial.parse.ElementParseScope

@Suppress("ClassName", "FunctionName")
internal val `WebDataSourceGetAudioCollection2` = { element: ElementParseScope ->
    element.asSyncCollection()
}
