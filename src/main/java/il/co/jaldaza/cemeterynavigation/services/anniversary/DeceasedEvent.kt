/*
 * Tells whether a reminder notification refers to a burial or death anniversary.
 */
package il.co.jaldaza.cemeterynavigation.services.anniversary

enum class DeceasedEvent {

    BurialDay,
    DeceasedDay
    
}
