/*
 * Row of the resources table: resource id, etag and stored filename.
 */
package il.co.jaldaza.cemeterynavigation.services.resources.impl

internal data class ResourceRecord(val id: String, val etag: String, val filename: String)
