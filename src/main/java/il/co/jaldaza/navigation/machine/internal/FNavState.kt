package il.co.jaldaza.navigation.machine.internal

/**
 * Internal final state, equivalent to public [NavState].
 */
enum class FNavState { Inactive, Navigating, Parking, Deviating, Building;
    /**
     * Every state but Inactive counts as active, Building included.
     */
    val isActive get() = this != Inactive
}
