/*
 * Wraps text bitmap parameters as cacheable text data, compared by value.
 */
package il.co.jaldaza.map.gl

import il.co.jaldaza.map.TextBitmapFactory

internal data class ImmutableTextData(
    override val textParameters: TextBitmapFactory.Parameters
) : AbstractCacheableData(),
    TextData
