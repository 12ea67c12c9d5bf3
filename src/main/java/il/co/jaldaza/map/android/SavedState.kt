/*
 * A View saved state that carries a camera position and a model-attached flag through a Parcel.
 * The Parcel constructor reads the fields in exactly the order writeToParcel writes them, after
 * the super state. Any added or reordered field must change both. The flag is stored as an Int, 1
 * or 0, and defaults to 1 when the state is built from superState. The CREATOR companion lets the
 * framework rebuild instances.
 */
package il.co.jaldaza.map.android

import android.os.Parcel
import android.os.Parcelable
import android.view.View

import il.co.jaldaza.map.MutableCameraPosition

internal class SavedState : View.BaseSavedState, Parcelable {
    constructor(parcel: Parcel) : super(parcel) {
        // Must read in the same order and with the same types as writeToParcel.
        _supposedToHaveModelAttached = parcel.readInt()
        with(parcel) {
            position.targetLat = readDouble()
            position.targetLng = readDouble()
            position.rotation = readFloat()
            position.zoom = readDouble()
            position.tilt = readFloat()
            position.viewWidth = readDouble()
            position.viewHeight = readDouble()
            position.viewOffsetRelativeX = readDouble()
            position.viewOffsetRelativeY = readDouble()
        }
    }

    constructor(superState: Parcelable?) : super(superState)

    /**
     * Property initializers run before either constructor body, so values read from the parcel
     * overwrite these defaults.
     */
    val position = MutableCameraPosition()

    private var _supposedToHaveModelAttached = 1
    var supposedToHaveModelAttached: Boolean
        get() = _supposedToHaveModelAttached != 0
        set(value) {
            // Any true value is stored as 1 and false as 0. Reading treats every non-zero Int as
            // true.
            _supposedToHaveModelAttached = if (value) 1 else 0
        }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        with(parcel) {
            writeInt(_supposedToHaveModelAttached)
            writeDouble(position.targetLat)
            writeDouble(position.targetLng)
            writeFloat(position.rotation)
            writeDouble(position.zoom)
            writeFloat(position.tilt)
            writeDouble(position.viewWidth)
            writeDouble(position.viewHeight)
            writeDouble(position.viewOffsetRelativeX)
            writeDouble(position.viewOffsetRelativeY)
        }
    }

    /**
     * No file descriptors are written, so no content flags are set.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Parcelable machinery finds it as the class's static CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<SavedState> {
        override fun createFromParcel(parcel: Parcel): SavedState {
            return SavedState(parcel)
        }

        override fun newArray(size: Int): Array<SavedState?> {
            return arrayOfNulls(size)
        }
    }

}
