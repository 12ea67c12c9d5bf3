/*
 * Turns sensor events into a compass heading. resumeAllUpdates registers one listener on the
 * rotation vector sensor, or on the accelerometer and magnetometer when it is missing. Every event
 * that yields a rotation matrix goes through getOrientation to an azimuth in radians, from -π to
 * π, which is converted to degrees and sent to each compass listener. pauseAllUpdates unregisters
 * that listener and clears the cached readings.
 */
package il.co.jaldaza.cemeterynavigation.android.location

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

import il.co.jaldaza.geo.math.degreesFromRadians

/**
 * Reads the device heading from the sensors and hands it, in degrees from north, to the compass
 * listeners. The rotation vector sensor is used where the device has one; otherwise the heading is
 * worked out from the accelerometer and the magnetic field sensor.
 */
class TelegramLocationProvider(context: Context) {

    interface TelegramCompassListener {
        fun updateCompassValue(value: Float)
    }

    /**
     * The nullable cast means a device without a sensor service leaves all three sensors null, and
     * resumeAllUpdates then does nothing.
     */
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    private val rotationSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
    private val accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    private val magnetometer = sensorManager?.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)

    /**
     * Duplicates are kept, so a listener added twice is called twice per heading.
     */
    private val compassListeners = mutableListOf<TelegramCompassListener>()
    private val rotationMatrix = FloatArray(9)
    private val orientation = FloatArray(3)
    /**
     * Cloned because the event's values array may be reused by the system; null until that sensor
     * first reports.
     */
    private var gravity: FloatArray? = null
    private var geomagnetic: FloatArray? = null

    private val sensorListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            val hasMatrix = when (event.sensor.type) {
                Sensor.TYPE_ROTATION_VECTOR -> {
                    SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
                    true
                }
                Sensor.TYPE_ACCELEROMETER -> {
                    gravity = event.values.clone()
                    // The fallback gives no heading until both sensors have reported at least
                    // once.
                    fromGravityAndGeomagnetic()
                }
                Sensor.TYPE_MAGNETIC_FIELD -> {
                    geomagnetic = event.values.clone()
                    fromGravityAndGeomagnetic()
                }
                else -> false
            }
            if (!hasMatrix) return
            SensorManager.getOrientation(rotationMatrix, orientation)
            val azimuth = degreesFromRadians(orientation[0])
            // Iterating a copy lets a listener add or remove listeners from inside its callback.
            compassListeners.toList().forEach { it.updateCompassValue(azimuth) }
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }

    /**
     * False while either reading is missing, or when getRotationMatrix finds no valid matrix, as
     * in free fall; false skips the update.
     */
    private fun fromGravityAndGeomagnetic(): Boolean {
        val gravity = gravity ?: return false
        val geomagnetic = geomagnetic ?: return false
        return SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic)
    }

    fun addCompassListener(listener: TelegramCompassListener) {
        compassListeners.add(listener)
    }

    fun removeCompassListener(listener: TelegramCompassListener) {
        compassListeners.remove(listener)
    }

    fun resumeAllUpdates() {
        val manager = sensorManager ?: return
        if (rotationSensor != null) {
            manager.registerListener(sensorListener, rotationSensor, SensorManager.SENSOR_DELAY_UI)
        } else {
            accelerometer?.let { manager.registerListener(sensorListener, it, SensorManager.SENSOR_DELAY_UI) }
            magnetometer?.let { manager.registerListener(sensorListener, it, SensorManager.SENSOR_DELAY_UI) }
        }
    }

    fun pauseAllUpdates() {
        sensorManager?.unregisterListener(sensorListener)
        // Clearing both readings keeps one taken before a pause from being paired with a new one
        // after resume.
        gravity = null
        geomagnetic = null
    }
}
