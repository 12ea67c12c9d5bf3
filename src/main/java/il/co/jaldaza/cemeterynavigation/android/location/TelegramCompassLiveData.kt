/*
 * Publishes the compass bearing from TelegramLocationProvider as a Double, optionally passing each
 * reading through a FloatComputer first.
 */
package il.co.jaldaza.cemeterynavigation.android.location

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("MissingPermission")
class TelegramCompassLiveData(
    context: Context,
    private val operator: FloatComputer? = null,
) : ExtendableLiveData<Double>(0.0), TelegramLocationProvider.TelegramCompassListener {
    private val provider: TelegramLocationProvider = TelegramLocationProvider(context)

    /**
     * Provider updates are resumed before the listener is registered, and onInactive undoes both
     * in reverse order.
     */
    override fun onActive() {
        provider.resumeAllUpdates()
        provider.addCompassListener(this)
    }

    override fun onInactive() {
        provider.removeCompassListener(this)
        provider.pauseAllUpdates()
    }

    /**
     * Without an operator, the raw reading is emitted unchanged.
     */
    override fun updateCompassValue(value: Float) {
        setValue((operator?.invoke(value) ?: value).toDouble())
    }
}
