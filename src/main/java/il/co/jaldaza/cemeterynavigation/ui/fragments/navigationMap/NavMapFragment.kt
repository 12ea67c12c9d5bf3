/*
 * Hosts the navigation map screen: it finds the map view and its controls and hands the map to a
 * NavMapController held by the fragment's view model. Taps, map clicks and camera moves are
 * forwarded to the controller. Controller observables and camera-animator listeners update the
 * floor list, the compass rotation and the follow button. A map click's value is either run as a
 * function or turned into a ClickInfoInput and shown in a dialog. The controller is marked active
 * only between onStart and onStop.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.PoiId
import il.co.jaldaza.cemeterynavigation.data.SignalLocation
import il.co.jaldaza.cemeterynavigation.ui.Application
import il.co.jaldaza.cemeterynavigation.ui.ReusableToast
import il.co.jaldaza.cemeterynavigation.ui.bind
import il.co.jaldaza.cemeterynavigation.ui.fragments.clickInfoDialog.ClickInfo
import il.co.jaldaza.cemeterynavigation.ui.fragments.clickInfoDialog.ClickInfoDialogFragment
import il.co.jaldaza.cemeterynavigation.ui.fragments.clickInfoDialog.ClickInfoInput
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.screens.navigationMap.NavMapController
import il.co.jaldaza.cemeterynavigation.ui.isVisibleOrGone
import il.co.jaldaza.cemeterynavigation.ui.isVisibleOrInvisible
import il.co.jaldaza.cemeterynavigation.ui.views.FetchView
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ItemAdapter
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.forItem
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator
import il.co.jaldaza.map.MutableFloorRange
import il.co.jaldaza.map.android.MapGLSurfaceView
import il.co.jaldaza.map.android.MapViewClickEvent
import il.co.jaldaza.map.android.MapViewClickListener
import il.co.jaldaza.navigation.data.MapId

class NavMapFragment : Fragment() {
    private val vm: VM by lazyViewModel { VM() }

    /**
     * Exposes the controller only through the NavMapSetter interface, so callers can drive routes
     * and focus without reaching the view.
     */
    val mapSetter: NavMapSetter
        get() = vm.controller

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_navigation_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val c = vm.controller

        val map = requireView().findViewById<MapGLSurfaceView>(R.id.navMap_mapView)
        val myLocationButton = requireView().findViewById<ImageButton>(R.id.navMap_myLocationButton)
        val setLocationButton = requireView().findViewById<ImageButton>(R.id.navMap_setLocationButton)
        val compass: AppCompatImageView? = requireView().findViewById(R.id.navMap_compass)
        val mapFetch = requireView().findViewById<FetchView>(R.id.navMap_mapFetch)
        // Binds the controller to this map view, tied to the view lifecycle rather than the
        // fragment's.
        c.setupView(viewLifecycleOwner, map)

        val cmAnim = map.cameraAnimator
        requireView().findViewById<RecyclerView>(R.id.navMap_floors).apply {
            val adapter = ItemAdapter(
                layoutComponentCreator(R.layout.view_floor_button).forItem(
                    View::class.java
                ) { floor: Int ->
                    // tapping the selected floor clears the selection
                    setOnClickListener {
                        cmAnim.floor = if (cmAnim.floor == floor) null else floor
                    }
                    (this as TextView).text = floor.toString()
                    (this as Checkable).isChecked = floor == cmAnim.floor
                }
            )
            val toast = ReusableToast(requireContext())
            setOnClickListener { toast.show("floor: ${cmAnim.floor}") }
            this.adapter = adapter


            // One range object is refilled by getFloorRange on each callback and copied into the
            // floor list, which is the adapter's data.
            val range = MutableFloorRange()
            val items = FloorsList()
            adapter.list = items

            map.setFloorRangeListener {
                map.getFloorRange(range)
                items
                    .set(range)
                adapter.notifyDataSetChanged()
            }
            // A floor change only moves the checked mark, so rebinding the existing items is
            // enough.
            cmAnim.setFloorChangeListener {
                adapter.notifyDataSetChanged()
            }
        }

        cmAnim.setAnyChangeListener {
            compass?.rotation = it.rotation
        }

        c.getSwitchFollowingVisibility().observe(viewLifecycleOwner) { visible ->
            myLocationButton.isVisibleOrInvisible = visible
        }
        myLocationButton.setOnClickListener {
            c.switchFollowing()
        }
        // Shown only when the controller supports setting a custom location.
        setLocationButton.isVisibleOrGone = c.customLocationSupported
        setLocationButton.setOnClickListener {
            // The camera's current target becomes the custom location, with a fixed
            // distanceFromTop.
            val t = cmAnim.target
            c.setCustomLocation(SignalLocation(lat = t.lat, lng = t.lng, distanceFromTop = 3.0f))
        }
        compass!!.setOnClickListener {
            c.showNorth()
        }

        map.setMapViewClickListener(object : MapViewClickListener {
            override fun onClick(event: MapViewClickEvent) {
                // Clicks without a value are ignored. Functions are run directly, and any other
                // value goes through clickInfoInputFromClickValue, with a warning logged when that
                // yields no input.
                val o = event.checkClickValue() ?: return
                when (o) {
                    is Function0<*> -> o.invoke()
                    else -> {
                        clickInfoInputFromClickValue(o)
                            ?.let { input ->
                                ClickInfoDialogFragment
                                    .create(input)
                                    .show(childFragmentManager, null)
                            }
                            ?: Log.w("NavMapFragment", "cannot parse clickValue $o")
                    }
                }
            }

            override fun onMoveStart() {
                c.onMoveStart()
            }
        })

        // Ties the controller's retriable map loading to the fetch view for the view lifecycle.
        c.mapRetriable.bind(
            viewLifecycleOwner,
            mapFetch
        )
    }

    override fun onStart() {
        super.onStart()
        vm.controller.setIsActive(true)
    }

    override fun onStop() {
        // Cleared before super.onStop, mirroring onStart, where it is set after super.
        vm.controller.setIsActive(false)
        super.onStop()
    }

    fun setMap(mapId: MapId) {
        vm.controller.loadMap(mapId)
    }

    class VM : BaseViewModel() {
        /**
         * Built with the application context and this view model, so the controller lives exactly
         * as long as the view model.
         */
        val controller = NavMapController(Application.context, this)
    }
}

/**
 * Turns a non-function click value into dialog input. A map with a poiId entry gives a POI input,
 * the saved-parking marker gives its info input, and anything else gives null.
 */
private fun clickInfoInputFromClickValue(clickValue: Any?) = when {
    clickValue is Map<*, *> -> {
        // The entry is stringified first, so 42 or "42" both give PoiId(42). A missing key becomes
        // "null", fails to parse and yields null.
        val id = clickValue["poiId"].toString().toLongOrNull()?.let(::PoiId)
        id?.let { ClickInfoInput.ofPoiId(it) }
    }
    clickValue == NavMapController.savedParkingClickValue -> {
        ClickInfoInput.ofInfo(ClickInfo.SavedParking)
    }
    else -> null
}
