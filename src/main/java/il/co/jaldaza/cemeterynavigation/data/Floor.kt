package il.co.jaldaza.cemeterynavigation.data

sealed class Floor {
    /**
     * Both values are nullable, so callers must handle a floor without an id or index.
     */
    abstract val floorId: Long?
    abstract val floorIndex: Int?
}
