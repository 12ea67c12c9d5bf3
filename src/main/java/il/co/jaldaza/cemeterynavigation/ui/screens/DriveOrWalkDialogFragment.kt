/*
 * Full-screen dialog that asks whether to reach a destination by car or on foot, then starts
 * routing there. create stores the destination through argumentProperty before the dialog is
 * shown. Each button passes its TravelMode and that destination to routingNavigation, and the
 * dialog closes itself before the result is opened with openRouting.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageButton
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.routing.routingNavigation
import il.co.jaldaza.cemeterynavigation.ui.argumentProperty
import il.co.jaldaza.cemeterynavigation.ui.openRouting
import il.co.jaldaza.navigation.data.DesirePlace
import il.co.jaldaza.navigation.data.TravelMode

class DriveOrWalkDialogFragment : FullScreenDialogFragment() {

    private var destination: DesirePlace by argumentProperty()
    companion object {
        fun create(
            destination: DesirePlace
        ): DriveOrWalkDialogFragment = DriveOrWalkDialogFragment().also {
            it.destination = destination
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The base class leaves windowAnimations at 0 and so sets no animation; the fade animation
        // and the see-through background are applied here, after its onActivityCreated has run.
        dialog!!.window!!.attributes.windowAnimations = R.style.animation_dialog_fade
        dialog!!.window!!.setBackgroundDrawableResource(R.color.colorBackgroundWhiteTransparent)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.activity_drive_or_walk, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<AppCompatImageButton>(R.id.driveOrWalk_driveButton).setOnClickListener {
            startNavigation(TravelMode.Drive)
        }
        requireView().findViewById<AppCompatImageButton>(R.id.driveOrWalk_walkButton).setOnClickListener {
            startNavigation(TravelMode.Walk)
        }
        requireView().findViewById<ImageView>(R.id.driveOrWalk_closeButton).setOnClickListener { close() }
    }

    private fun startNavigation(travelMode: TravelMode) {
        // Closing is requested before openRouting is called, so the routing screen is not opened
        // beneath a dialog that stays up.
        close()
        openRouting(
            routingNavigation(destination, travelMode)
        )
    }
}
