package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.NavLocation

interface Deceased : ShortenedDeceased {
    /**
     * Still nullable here, so any Deceased may lack a location and callers must handle null.
     */
    override val location: NavLocation?
}
