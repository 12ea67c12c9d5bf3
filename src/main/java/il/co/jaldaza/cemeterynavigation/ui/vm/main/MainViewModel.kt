/*
 * Backs the main screen. On construction it starts one combined initialization that loads
 * navigation commands, POI categories, the service region and the signed-in user, each as an
 * auto-retryable task. Results are exposed as LiveData that hold empty lists until a result
 * exists. Removing history or favorites takes two steps: startRemove* emits the item on a Subject
 * so the UI can confirm, and finallyRemove* launches the repository deletion. A preference flag in
 * the "screen-main" bundle decides whether opening the screen shows the services slides.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.main

import il.co.jaldaza.cemeterynavigation.data.PoiCategory
import il.co.jaldaza.cemeterynavigation.data.ShortenedDeceased
import il.co.jaldaza.cemeterynavigation.data.user
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.services.favorites.FavoritesRepository
import il.co.jaldaza.cemeterynavigation.services.favorites.HistoryRepository
import il.co.jaldaza.cemeterynavigation.services.routing.ScreensService
import il.co.jaldaza.cemeterynavigation.services.serviceArea.ServiceRegionManager
import il.co.jaldaza.cemeterynavigation.services.sharedPreferences.SharedPreferencesService
import il.co.jaldaza.cemeterynavigation.services.signIn.SignInService
import il.co.jaldaza.cemeterynavigation.ui.patterns.FilterListRetriable
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.cemeterynavigation.ui.vm.UINavCommand
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands.NavCommand
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands.NavCommandsRouter
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands.getNavCommandsForMain
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Retryable
import il.co.jaldaza.kmp.reactive.Subject
import il.co.jaldaza.kmp.reactive.autoRetryable
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.kmp.reactive.orConst
import il.co.jaldaza.kmp.reactive.switchMap
import il.co.jaldaza.kmp.reactive.withDefault
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.serializer

class MainViewModel : BaseViewModel(), MainUI {
  var uid: String? = null
  private val dataRepo = inject(DataRepo)
  private val historyRepository = inject(HistoryRepository)
  private val favoritesRepository = inject(FavoritesRepository)
  private val screensService = inject(ScreensService)
  private val sharedPreferences = inject(SharedPreferencesService).bundle("screen-main")
  private val regionManager = inject(ServiceRegionManager)
  private val signInService = inject(SignInService)
  private val router = NavCommandsRouter()
  private val navigateCommandsLiveRetryable = autoRetryable {
    getNavCommandsForMain(router)
  }
  private val poiCategoriesRetryable = autoRetryable {
    dataRepo.getPoiCategories()
  }
  private val regionAutoRetryable = autoRetryable {
    regionManager.initializeRegion()
  }
  private val initUserRetryable = autoRetryable{
    signInService.initUser()
  }

  /**
   * Retrying this combined task retries all four tasks together, so the screen counts as ready
   * only when navigation commands, POI categories, region and user have all been handled.
   */
  override val initialization: Retryable<*> =
    combineRetryables(
      listOf(
        navigateCommandsLiveRetryable, poiCategoriesRetryable, regionAutoRetryable,
        initUserRetryable
      )
    )

  /**
   * Runs during construction, before the properties declared below this block are initialized,
   * since Kotlin initializes members in declaration order.
   */
  init {
    initialization.retry()
  }

  /**
   * A null result, meaning not loaded yet or failed, maps to an empty list, so observers never
   * receive null.
   */
  override val poiCategories: LiveData<List<PoiCategory>> = poiCategoriesRetryable.state.map {
    it.result ?: emptyList()
  }

  override val history: FilterListRetriable<ShortenedDeceased> = HistoryListModel()

  override fun startRemoveHistory(deceased: ShortenedDeceased) {
    onStartRemoveHistory(deceased)
  }

  override val favorites: FilterListRetriable<DeceasedWithReminder> = FavoritesListModel()

  override val funerals: FilterListRetriable<ShortenedDeceased> = FuneralsListModel()

  /**
   * While the fetch has no result, this follows a constant empty list. Once a result LiveData
   * exists, it follows that instead, and each NavCommand is wrapped in a UINavCommand.
   */
  override val navigateCommands = navigateCommandsLiveRetryable.state.switchMap { navCommandsFetch ->
    navCommandsFetch.result.orConst(emptyList<NavCommand>())
  }.map { commands -> commands.map { command -> UINavCommand(command) } }

  /**
   * Only announces the request; nothing is deleted until finallyRemoveHistory is called.
   */
  override val onStartRemoveHistory = Subject<ShortenedDeceased>()
  override val onStartRemoveFavorite = Subject<DeceasedWithReminder>()
  /**
   * Receives this view model while it is still being constructed, so properties declared after
   * this line are not yet set at that point.
   */
  override val deceasedOpenUI: DeceasedOpenUI = DeceasedOpenModel(this, screensService)

  override fun finallyRemoveHistory(deceased: ShortenedDeceased) {
    // The call returns before the removal finishes, because the deletion runs in a launched
    // coroutine.
    launch {
      historyRepository.removeHistory(deceased.id)
    }
  }

  // Returns the stored user, or stores [userFB] when no stored user exists yet.
  fun saveUser(userFB: user): Retryable<user> = autoRetryable {
    // Both userFB.uid and the fetched record must be non-null, or !! throws inside the retryable.
    // A stored record whose uid is null counts as no user.
    var currUser = dataRepo.getUser(userFB.uid!!)!!

    if(currUser.uid != null)
      return@autoRetryable currUser
    else{
      dataRepo.setUser(userFB)
      return@autoRetryable userFB
    }
  }

  override fun startRemoveFavorite(deceased: DeceasedWithReminder) {
    onStartRemoveFavorite(deceased)
  }

  /**
   * The uid parameter is passed through as given, so it may be null and is independent of the uid
   * field.
   */
  override fun finallyRemoveFavorite(deceased: DeceasedWithReminder, uid: String?) {
    launch {
      favoritesRepository.removeFavorite(deceased.deceased.id, uid)
    }
  }

  /**
   * A cancelled introduction leaves the flag false, so the slides are offered again on the next
   * open.
   */
  override fun notifyServicesSlidesIntroduced(cancelled: Boolean) {
    if (!cancelled) {
      servicesSlidesIntroduced.value = true
    }
  }

  /**
   * Persisted in the bundle and read as false until a value has been stored.
   */
  private val servicesSlidesIntroduced = sharedPreferences.property(
    "servicesSlidesIntroduced",
    Boolean.serializer()
  ).withDefault(false)

  /**
   * Recomputed on every read, so it switches to null as soon as the flag is set.
   */
  override val openAction: MainUI.OpenAction? get() {
    return if (!servicesSlidesIntroduced.value) {
      MainUI.OpenAction.ShowServicesSlides
    } else {
      null
    }
  }

  override val activeRegion = regionManager.activeRegion
}
