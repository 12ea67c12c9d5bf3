/*
 * Connects the two actions of the parking prompt. show attaches onPark to the park button and
 * onSkip to the skip text, and it replaces any listeners from an earlier call.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.routes3

import android.view.View
import android.widget.Button
import android.widget.TextView
import il.co.jaldaza.cemeterynavigation.R

class ParkingComponent(private val componentView: View) {
    private val parkView = componentView.findViewById<Button>(R.id.navScreen_parking_park)
    private val skipView = componentView.findViewById<TextView>(R.id.navScreen_parking_skip)
    private val textView = componentView.findViewById<TextView>(R.id.navScreen_parking_text)

    fun show(
        onSkip: () -> Unit,
        onPark: () -> Unit
    ) {
        parkView.setOnClickListener { onPark() }
        skipView.setOnClickListener { onSkip() }
    }
}
