package il.co.jaldaza.cemeterynavigation.ui.vm.appNavigationModel

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.navigation2.NavigationService
import il.co.jaldaza.cemeterynavigation.services.player.AppAudioPlayer
import il.co.jaldaza.kmp.reactive.Lifetime

/**
 * # Summary
 * The app's ViewModel part responsible for playing the audios of navigation instructions.
 * Once initialized, it plays the audios of every instruction emitted by the navigation service, for the
 * whole lifetime of the app.
 */
class LiveNavigationModel {

	private val navService: NavigationService = inject(NavigationService)
	private val popupsPlayer = PopupsMediaPlayer(inject(AppAudioPlayer))
	private var initialized = false

	fun initialize() {

		// Repeated calls are ignored so each instruction is played only once.
		if (initialized) return
		initialized = true
		// Subscribed forever, so audio keeps playing for the whole app lifetime.
		navService.onInstruction.subscribe(Lifetime.forever) { popupsPlayer.handlePopup(it.audioUrls) }
	}
}
