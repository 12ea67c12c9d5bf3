package il.co.jaldaza.navigation.machine

/**
 * Exactly one is* check is expected to hold; finalState throws otherwise.
 */
interface NavState {
    val activeState: ActiveState?
    fun isNavigating(): Boolean
    fun isParking(): Boolean
    fun isDeviating(): Boolean
    fun isActive(): Boolean
    fun isInactive(): Boolean
    fun isBuilding(): Boolean
}
