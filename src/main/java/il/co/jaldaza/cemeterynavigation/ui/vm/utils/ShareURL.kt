/*
 * Converts place references into share URLs and parses such URLs back into place references.
 * getShareUrl appends a path to shareUrlPrefix, chosen by visiting the reference: a deceased id, a
 * POI id, or a lat,lng location. parseShareUrl turns any failure of the private parser into null.
 * The parser reads the URL path and accepts either the short "/deceased/<id>" form or the
 * "/s/<type>/<value>" form.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.utils

import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.PoiId
import il.co.jaldaza.cemeterynavigation.data.json.id
import il.co.jaldaza.navigation.data.AppURL
import il.co.jaldaza.navigation.data.NavLocation
import il.co.jaldaza.navigation.data.PlaceReference
import il.co.jaldaza.navigation.data.toPlaceReference
import il.co.jaldaza.navigation.data.visit
import java.util.Locale

object ShareURL {
    /** Builds the share URL (starting with [shareUrlPrefix]) for the given place. */
    fun getShareUrl(concretePlace: PlaceReference): String =
        shareUrlPrefix + concretePlace.visit(
            { placeId ->
                when (val id = placeId.id) {
                    is DeceasedId -> "deceased/${id.idValue}"
                    is PoiId -> "s/poi/${id.idValue}"
                    else -> throw IllegalArgumentException("unexpected id type: $id")
                }
            },
            { ll ->
                val location = ll.location
                "s/location/${location.lat},${location.lng}"
            }
        )

    /**
     * Any exception counts as "not a share URL" and yields null. This covers a path of the wrong
     * shape, an unknown type or a bad number, and also a failure while building the AppURL.
     */
    fun parseShareUrl(url: String): PlaceReference? =
        try { parseShareUrl0(url) } catch (ex: Exception) { null }

    /**
     * Takes the path segment right after the last "social/". For example, "…/social/abc/123" gives
     * DeceasedId("abc"). If "social/" is missing, or no "/" follows the id, a substring index goes
     * negative and the call throws.
     */
    fun parseServicesShareUrl(url: String): DeceasedId {
        val i = url.lastIndexOf("social/")

        val subStr = url.substring(i, url.length)
        val ind = subStr.indexOf("/") + 1

        val rest = subStr.substring(ind, subStr.length)
        val ind2 = rest.indexOf("/")
        val id = rest.substring(0, ind2)
        return DeceasedId(id)
    }

    /**
     * Only digits and dots are allowed on each side of the comma, so "31.7,35.2" matches but a
     * sign or a space does not.
     */
    private val latLngRegex = Regex("([0-9.]+),([0-9.]+)")
    private fun parseShareUrl0(urlStr: String): PlaceReference {
        val url = AppURL(urlStr)

        fun checkLegal(ok: Boolean) {
            if (!ok)
                throw IllegalArgumentException("URL is not a legal ShareURL: $urlStr")
        }

        // The encoded path starts with '/', so segments[0] is empty. For example, "/s/poi/5"
        // splits into ["", "s", "poi", "5"].
        val segments = url.path.split('/')

        checkLegal(segments.size >= 2)
        // The short form is the one getShareUrl writes for a DeceasedId.
        if (segments[1] == "deceased") {
            checkLegal(segments.size == 3)
            val idStr = segments[2]
            return DeceasedId(idStr).toPlaceReference()
        }

        checkLegal(segments.size == 4 && segments[1] == "s")
        val type = segments[2]
        val encodedId = segments[3]
        // The type is compared case-insensitively, and "deceased" is accepted here as well as in
        // the short form.
        return when (type.lowercase(Locale.getDefault())) {
            "deceased" -> DeceasedId(encodedId).toPlaceReference()
            "poi" -> PoiId(
                encodedId.toLongOrNull()
                    ?: throw IllegalArgumentException("Illegal id for poi: '$encodedId'")
            ).toPlaceReference()
            "location" -> {
                val (latStr, lngStr) = latLngRegex.matchEntire(encodedId)
                    ?.destructured
                    ?: throw IllegalArgumentException("Illegal lat,lng for location: '$encodedId'")
                // The regex alone allows strings such as "1.2.3", so the parse to Double can still
                // fail.
                val lat = latStr.toDoubleOrNull()
                    ?: throw IllegalArgumentException("Illegal lat,lng for location: '$encodedId'")
                val lng = lngStr.toDoubleOrNull()
                    ?: throw IllegalArgumentException("Illegal lat,lng for location: '$encodedId'")
                NavLocation(lat, lng).toPlaceReference(null)
            }
            else -> throw IllegalArgumentException("Illegal type '$type' in URL '$urlStr'")
        }
    }
}
