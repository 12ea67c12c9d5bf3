package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.docserial.parse.ElementParseScope
import il.co.jaldaza.docserial.parse.parse

/**
 * Upload endpoint, returns uploadId.
 * Expected response: ### UploadID
 * ```json
 * {
 *   uploadId: string
 * }
 * ```
 */
internal object UploadIdParse : (ElementParseScope) -> String {
    /**
     * "uploadId" must be present and a string; any other properties in the object are ignored.
     */
    override fun invoke(scope: ElementParseScope): String = scope.parse {
        objectParseScope.property("uploadId").asString()
    }
}
