package il.co.jaldaza.map.shapes

/**
 * Abstract the common parameters of all [MapStyle.Builder] types for [MyLocationStyle]
 */
internal class MapStyleCommonParameters(id: Long, name: String, zIndex: Int, drawingType: DrawingType) :
    MapStyle.Builder(drawingType) {
    /**
     * Only id, zIndex and name come from the caller; zoom levels keep the builder defaults.
     */
    init {
        this.id = id
        this.zIndex = zIndex
        this.name = name
    }

    /**
     * Serves only as a parameter carrier for a MapStyle constructor, so building it directly
     * always throws.
     */
    override fun build() = throw UnsupportedOperationException()
}
