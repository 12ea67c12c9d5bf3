/*
 * Declares one method through which a caller can impose a location on a location service.
 */
package il.co.jaldaza.cemeterynavigation.services.location

import il.co.jaldaza.cemeterynavigation.data.SignalLocation

interface CustomLocationSupport {
    fun setCustomLocation(location: SignalLocation)
}
