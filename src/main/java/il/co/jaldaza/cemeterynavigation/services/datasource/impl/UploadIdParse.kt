package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.docserial.parse.ElementParseScope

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
    override fun invoke(scope: ElementParseScope): String = scope.failParsing {
        objectParseScope.property("uploadId").asString()
    }
}
