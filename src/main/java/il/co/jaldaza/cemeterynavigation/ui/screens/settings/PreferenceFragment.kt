package il.co.jaldaza.cemeterynavigation.ui.screens.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import il.co.jaldaza.cemeterynavigation.BuildConfig
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.debugPreferences.DebugPreferences
import il.co.jaldaza.cemeterynavigation.ui.CloseFragment
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.views.CenteredToolbar

class PreferenceFragment : CloseFragment() {
    private val vm by lazyViewModel(this, PreferenceVM::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_preference_main, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The toolbar's navigation button closes this screen.
        requireView().findViewById<CenteredToolbar>(R.id.prefMain_toolbar).run {
            setNavigationOnClickListener { close() }
        }
        // One "NAME=value" line per field, e.g. "VERSION_CODE=…" then "VERSION_NAME=…".
        requireView().findViewById<TextView>(R.id.prefMain_debugText)
            .text = listOf(
                BuildConfig::VERSION_CODE,
                BuildConfig::VERSION_NAME,
                BuildConfig::DEBUG,
                BuildConfig::REVIEW,
            ).joinToString("\n") { "${it.name}=${it.get()}" }

        // The same object is passed as both the displayed value and the sink for the chosen
        // option.
        val locationSource = vm.prefs.locationSource
        bindEnumOutIn(this,
            requireView().findViewById<TextView>(R.id.prefMain_locationSource_label),
            requireView().findViewById<TextView>(R.id.prefMain_locationSource_value),
            DebugPreferences.LocationSource::class.java,
            locationSource,
            locationSource,
        )
        // Bound the same way as locationSource, with the Slides options.
        val alwaysIntroduceSlide = vm.alwaysIntroduceSlide
        bindEnumOutIn(this,
            requireView().findViewById<TextView>(R.id.prefMain_alwaysIntroduceSlide_label),
            requireView().findViewById<TextView>(R.id.prefMain_alwaysIntroduceSlide_value),
            DebugPreferences.Slides::class.java,
            alwaysIntroduceSlide,
            alwaysIntroduceSlide,
        )
        // All four checkboxes share vm.demoModeVisible as their third argument.
        vm       .demoMode                      .bind(this, requireView().findViewById<CheckBox>(R.id.prefMain_demoMode),             vm.demoModeVisible)
        vm       .mapDebug                      .bind(this, requireView().findViewById<CheckBox>(R.id.prefMain_mapDebug),             vm.demoModeVisible)
        vm       .avoidPseudoPosition           .bind(this, requireView().findViewById<CheckBox>(R.id.prefMain_avoidPseudoPosition),  vm.demoModeVisible)
        vm       .reportNavigationLogs          .bind(this, requireView().findViewById<CheckBox>(R.id.prefMain_reportNavigationLogs), vm.demoModeVisible)

        // The restart action goes through the view model.
        requireView().findViewById<Button>(R.id.prefMain_restart)
            .setOnClickListener {
                vm.restart()
            }
    }
}
