package il.co.jaldaza.map.shapes

/**
 * An abstract class representing a shape added to the map.
 */
abstract class MapShape internal constructor(
	/**
	 * Indicates whether the properties of this shape can be changed.
	 */
	val isDynamic: Boolean = false,

	/**
	 * An optional value to associate with the shape that can be used upon click events.
	 */
	val clickValue: Any? = null,

	/**
	 * The floor at which this shape is placed, or `null`.
	 */
	val floor: Int? = null,

	/**
	 * The ID of the shape. Shapes with equal IDs are equal. By default, a new negative number.
	 */
	val id: Any = --negativeIdCounter
) {

	/**
	 * Created on the first listener, so shapes with no listeners allocate nothing.
	 */
	private var listeners: ArraySet<(MapShape) -> Unit>? = null

	protected var _isVisible = true
		set(value) {
			if (field == value) {
				return
			}
			field = value
			notifyChange()
		}

	protected open fun notifyChange() {
		// Hidden shapes send no change notifications, and changes made while hidden are not
		// replayed later.
		if (isVisible) {
			val list = listeners?.arrayList ?: return
			// The loop uses an index over the backing list, so no iterator is allocated per
			// notification.
			for (i in 0 until list.size) list[i](this)
		}
	}

	abstract val style: MapStyle

	open val isVisible: Boolean
		get() = _isVisible

	internal fun addChangeListener(listener: (MapShape) -> Unit) {
		val listeners = this.listeners ?: ArraySet<(MapShape) -> Unit>().also { this.listeners = it }
		listeners.add(listener)
	}

	internal fun removeChangeListener(listener: (MapShape) -> Unit) {
		listeners?.remove(listener)
	}

	/**
	 * Equality and hashing depend only on id, so two shapes of different styles with the same id
	 * are equal.
	 */
	final override fun equals(other: Any?) = other is MapShape && other.id == id

	final override fun hashCode() = id.hashCode()

	override fun toString() = "${style.typeName}Shape(id=$id, style=$style)"
}
