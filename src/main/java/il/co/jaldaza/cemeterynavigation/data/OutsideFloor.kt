package il.co.jaldaza.cemeterynavigation.data

/**
 * Represents the outside floor (no actual floor)
 */
object OutsideFloor : Floor() {
    /**
     * Declared as Nothing?, so both accessors can only ever return null.
     */
    override val floorId: Nothing? get() = null
    override val floorIndex: Nothing? get() = null
}
