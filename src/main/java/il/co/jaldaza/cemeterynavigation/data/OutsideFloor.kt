package il.co.jaldaza.cemeterynavigation.data

/**
 * Represents the outside floor (no actual floor)
 */
object OutsideFloor : Floor(index = null) {
    /**
     * Declared as Nothing?, so both accessors can only ever return null.
     */
    override fun getFloorId(): Nothing? = null
    override fun getFloorIndex(): Nothing? = null
}
