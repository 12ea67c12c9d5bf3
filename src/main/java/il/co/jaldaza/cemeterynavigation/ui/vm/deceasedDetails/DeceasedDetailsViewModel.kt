/*
 * ViewModel for the screen showing one deceased, looked up by `id`. Its retryable initialization
 * signs in the user, loads the entity, records it in history and then publishes the deceased, its
 * navigation commands and its favorite state. A coroutine started at construction follows the
 * stored favorite for the same id and mirrors its reminder into `reminderLive`. User actions
 * either launch favorites-repository writes or hand routings and URLs to the UI. All actions
 * except `openPrayers` and the confirmation prompt in `setFavorite` do nothing until
 * initialization has stored the deceased.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.deceasedDetails

import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.Entity
import il.co.jaldaza.cemeterynavigation.data.Tooltip
import il.co.jaldaza.cemeterynavigation.data.toPlaceUnion
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.services.debugPreferences.DebugPreferences
import il.co.jaldaza.cemeterynavigation.services.favorites.DeceasedReminder
import il.co.jaldaza.cemeterynavigation.services.favorites.Favorite
import il.co.jaldaza.cemeterynavigation.services.favorites.FavoritesRepository
import il.co.jaldaza.cemeterynavigation.services.favorites.HistoryRepository
import il.co.jaldaza.cemeterynavigation.services.routing.DeceasedReportRouting
import il.co.jaldaza.cemeterynavigation.services.routing.PrayersRouting
import il.co.jaldaza.cemeterynavigation.services.routing.ScreensService
import il.co.jaldaza.cemeterynavigation.services.routing.SharePlaceRouting
import il.co.jaldaza.cemeterynavigation.services.signIn.SignInService
import il.co.jaldaza.cemeterynavigation.services.toolTip.TooltipService
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.cemeterynavigation.ui.vm.UINavCommand
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands.NavCommand
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands.NavCommandsRouter
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands.getNavCommandsForDeceased
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.Retryable
import il.co.jaldaza.kmp.reactive.Subject
import il.co.jaldaza.kmp.reactive.asFlow
import il.co.jaldaza.kmp.reactive.getValue
import il.co.jaldaza.kmp.reactive.setValue
import il.co.jaldaza.kmp.reactive.autoRetryable
import il.co.jaldaza.kmp.reactive.ConstLiveData
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.kmp.reactive.switchMap

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class DeceasedDetailsViewModel(internal val id:DeceasedId):BaseViewModel(), DeceasedDetailsUI {
    private val repo = inject(DataRepo)
    private val history = inject(HistoryRepository)
    internal val favorites = inject(FavoritesRepository)
    private val screens = inject(ScreensService)
    private val navCommandsRouter = NavCommandsRouter()
    private val signInService = inject(SignInService)

    /**
     * Runs `initUser` before the lookup. A missing entity returns NotFound before any history
     * write or live value is set, so every published value keeps its empty default.
     */
    override val initialization: Retryable<DeceasedDetailsUI.InitResult> = autoRetryable{
        signInService.initUser()
        val d = repo.getEntityOrNull(id) ?: return@autoRetryable DeceasedDetailsUI.InitResult.NotFound
        launchAddHistory(d)
        _deceased.value = d as Deceased
        // Replaces the placeholder source inside `_commandsLiveLive`, so `commandsLive` switches
        // from its empty list to this deceased's commands.
        _commandsLiveLive.value = getNavCommandsForDeceased(d.id,d.funeralPlaceReference ,navCommandsRouter)
        isFavoriteLiveLive.value = favorites.isFavorite(id)
        return@autoRetryable DeceasedDetailsUI.InitResult.Found
    }

    /**
     * Starts the favorite subscription at construction, so it does not wait for initialization or
     * retries.
     */
    init {
        launchRepoConsumes()
    }

    private val _deceased = MutableLiveData<Deceased?>(null)
    private val deceased: Deceased? get() = _deceased.value
    /**
     * Holds the current source of favorite state. It starts as a constant false and initialization
     * swaps in the repository's source, which `isFavoriteLive` follows through `switchMap`.
     */
    private val isFavoriteLiveLive = MutableLiveData(ConstLiveData(false))
    override val isFavoriteLive = isFavoriteLiveLive.switchMap { it }
    override val reminderLive: LiveData<DeceasedReminder?> = MutableLiveData(null)
    override val userLive=signInService.userLive
    val newLive =inject(TooltipService).newLive
    var imageLoad: LiveData<Boolean> = MutableLiveData(false)
    /**
     * Writes go through the cast to `Mutable`. Only `setFavoritePrivate` sets it, from the
     * favorites subscription.
     */
    var reminder by reminderLive as Mutable<DeceasedReminder?>
        private set

    private fun launchAddHistory(deceased: Entity){
        launch {
            history.addHistory(deceased)
        }
    }

    // Keeps the reminder in sync with the stored favorite of this deceased
    private fun launchRepoConsumes(){
        launch {
            // Each emission of the stored favorite, including null, overwrites the reminder, so
            // removing the favorite clears it.
            favorites.getIdFavorite(id).asFlow().collect {
                setFavoritePrivate(it?.reminder)
            }
        }
    }

    override val messageClearFavoriteAreYouSure = Subject<Unit>()
    /**
     * An unconfirmed call while a reminder exists only emits the prompt, whichever value
     * `isFavorite` has. For example, `setFavorite(false, false, uid)` with a reminder emits the
     * prompt, and `setFavorite(false, true, uid)` then removes the favorite.
     */
    override fun setFavorite (isFavorite: Boolean, userConfirmed:Boolean,uid:String?){
        if(!userConfirmed && this.reminder != null)
            messageClearFavoriteAreYouSure.invoke(Unit)
        else if(deceased != null) {
            setFavoriteActual(isFavorite,uid)
        }
    }
    fun Updatenew(tooltip: Tooltip){
        inject(TooltipService).initNew(tooltip)
    }

    /**
     * Only launches the repository write. The reminder and favorite state then update through the
     * repository's live sources, not here.
     */
    private fun setFavoriteActual(isFavorite: Boolean, uid:String?){
        deceased ?.let{
            launch {
                if (isFavorite)
                    favorites.setFavorite(Favorite(it),uid)
                else
                    favorites.removeFavorite(it.id,uid)
            }
        }
    }

    /**
     * A non-null reminder is stored together with the favorite. A null reminder calls the
     * no-reminder variant for the same deceased.
     */
    override fun setReminder(reminder: DeceasedReminder?, uid: String?){
        deceased ?.let{
            launch {
                if(reminder != null)
                    favorites.setFavoriteWithReminder(it, reminder,uid)
                else
                    favorites.setFavoriteWithNoReminder(it,uid)
            }
        }
    }

    internal fun setFavoritePrivate(reminder: DeceasedReminder?){
        this.reminder = reminder
    }
    override fun sharePlace() {
        deceased ?.let{
            screens.openRouting(SharePlaceRouting(it.toPlaceUnion()))
        }
    }

    override fun openPrayers() {
        screens.openRouting(PrayersRouting(deceased?.firstName))
    }

    private val _commandsLiveLive = MutableLiveData<LiveData<List<NavCommand>>>(ConstLiveData(emptyList()))
    /**
     * Flattens whichever command source is current and wraps each NavCommand in a UINavCommand.
     */
    override val commandsLive = _commandsLiveLive.switchMap { it }.map { it.map { UINavCommand(it) } }
    override fun openDeceasedReport() {
        deceased?.let {
            it.id?.apply {
                screens.openRouting(DeceasedReportRouting(this))
            }
        }
    }

    override fun openServices() {
        deceased?.let {
            // The URL joins the deceased's guid and extCatId with slashes. It is emitted through
            // `onShouldOpenServiceDialog` for the UI to show rather than opened here.
            var url="https://services.example/deceased/services/" + it.id.guid + "/" + it.extCatId
            onShouldOpenServiceDialog.invoke(url)
        }

    }

    override val onShouldOpenServiceDialog = Subject<String>()

    override fun openMemorialPage() {
        deceased?.let {
            // The debug `testApi` flag picks the base URL. When a user is signed in, its uid is
            // added as `uuid`. For example, uid "u1" gives base +
            // "social/<guid>?uuid=u1&source=gravez_app".
            var url=if(!inject(DebugPreferences).testApi.value) "https://memorial.example/deceased/" else  "https://test.memorial.example/deceased/"
            if(userLive.currentValue()!=null){
                url += "social/" + it.id.guid + "?uuid="+ userLive.currentValue()?.uid +"&source=gravez_app"
            }
            else{
                url += "social/" + it.id.guid + "?source=gravez_app"
            }
            val dec = deceasedLive.currentValue()
            // Emits a two-element list: the URL string first, then the deceased id, which may be
            // null.
            onShouldOpenMemorialPage.invoke(
                listOf(
                    url,
                    dec?.id
                )
            )

        }
    }

    override val onShouldOpenMemorialPage = Subject<List<Any?>>()

    /**
     * Exposes the same private holder read-only, so `deceasedLive` and `deceased` always agree.
     */
    override val deceasedLive: LiveData<Deceased?> get() = _deceased
}
