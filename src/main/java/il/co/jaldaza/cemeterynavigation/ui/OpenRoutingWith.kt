/*
 * Turns a Routing value into a screen change. Each routing kind picks a fragment, an activity, a
 * share chooser or an external map intent. Fragments are then either shown as a dialog on the
 * current activity or hosted in a SimpleFWA activity. Parameters reach fragments through
 * ParamFragment arguments or through the fragments' own create factories. A byShare flag travels
 * from ConfigRouting down to openFragment, where it decides whether a MainActivity is launched
 * beneath the new screen, and non-activity contexts get FLAG_ACTIVITY_NEW_TASK through
 * startActivitySafely. screenNameForFragment goes the other way, from a live fragment to its
 * ScreenName.
 */
package il.co.jaldaza.cemeterynavigation.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastEventLike
import il.co.jaldaza.cemeterynavigation.services.routing.AgreementRouting
import il.co.jaldaza.cemeterynavigation.services.routing.BroadcastEventRouting
import il.co.jaldaza.cemeterynavigation.services.routing.ConfigRouting
import il.co.jaldaza.cemeterynavigation.services.routing.DeceasedDetailsRouting
import il.co.jaldaza.cemeterynavigation.services.routing.DeceasedReportRouting
import il.co.jaldaza.cemeterynavigation.services.routing.DeceasedResultsRouting
import il.co.jaldaza.cemeterynavigation.services.routing.DeceasedSearchRouting
import il.co.jaldaza.cemeterynavigation.services.routing.DriveOrWalkRouting
import il.co.jaldaza.cemeterynavigation.services.routing.ExternalNavigationAppRouting
import il.co.jaldaza.cemeterynavigation.services.routing.MainRouting
import il.co.jaldaza.cemeterynavigation.services.routing.MapChooseRouting
import il.co.jaldaza.cemeterynavigation.services.routing.MapLookRouting
import il.co.jaldaza.cemeterynavigation.services.routing.MemorialPageRouting
import il.co.jaldaza.cemeterynavigation.services.routing.PoisRouting
import il.co.jaldaza.cemeterynavigation.services.routing.PrayersRouting
import il.co.jaldaza.cemeterynavigation.services.routing.PreferencesRouting
import il.co.jaldaza.cemeterynavigation.services.routing.RoutesRouting
import il.co.jaldaza.cemeterynavigation.services.routing.Routing
import il.co.jaldaza.cemeterynavigation.services.routing.ScreenName
import il.co.jaldaza.cemeterynavigation.services.routing.ServicesSlidesRouting
import il.co.jaldaza.cemeterynavigation.services.routing.ShareBroadcastRouting
import il.co.jaldaza.cemeterynavigation.services.routing.SharePlaceRouting
import il.co.jaldaza.cemeterynavigation.services.routing.SlidesRouting
import il.co.jaldaza.cemeterynavigation.services.routing.TasksModuleRouting
import il.co.jaldaza.cemeterynavigation.services.routing.WebViewRouting
import il.co.jaldaza.cemeterynavigation.services.tasksRouting.ActualTasksModuleRouting
import il.co.jaldaza.cemeterynavigation.services.tasksRouting.SignInRouting
import il.co.jaldaza.cemeterynavigation.services.tasksRouting.TaskRouting
import il.co.jaldaza.cemeterynavigation.services.tasksRouting.TasksRouting
import il.co.jaldaza.cemeterynavigation.ui.activities.MainActivity
import il.co.jaldaza.cemeterynavigation.ui.activities.RoutesActivity
import il.co.jaldaza.cemeterynavigation.ui.activities.SimpleFWA
import il.co.jaldaza.cemeterynavigation.ui.activities.placeDetails.DeceasedDetailsFragment
import il.co.jaldaza.cemeterynavigation.ui.activities.placeDetails.DeceasedServicesFragment
import il.co.jaldaza.cemeterynavigation.ui.fragments.deceasedReport.DeceasedReportFragment
import il.co.jaldaza.cemeterynavigation.ui.fragments.deceasedResults.DeceasedResultsFragment
import il.co.jaldaza.cemeterynavigation.ui.fragments.onBoarding.SlidesFragment
import il.co.jaldaza.cemeterynavigation.ui.fragments.prayers.PrayersFragment
import il.co.jaldaza.cemeterynavigation.ui.fragments.servicesSlides.ServicesSlidesDialogFragment
import il.co.jaldaza.cemeterynavigation.ui.fragments.servicesSlides.ServicesSlidesFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.AgreementFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.DriveOrWalkDialogFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.WebViewFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.broadcastCreate.BroadcastCreateEventFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.broadcastEvent.BroadcastEventFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.broadcastEvent.ReceiverEventFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.broadcastEvent.TransmitterEventFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.broadcastUpdate.BroadcastEditEventFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.deceasedReport2.DeceasedReport2Fragment
import il.co.jaldaza.cemeterynavigation.ui.screens.deceasedSearch2.DeceasedSearchFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.main.BroadcastEventListFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.main.FavoriteListFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.main.FuneralListFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.main.HistoryListFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.main.MainFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.mapChoose.MapChooseFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.mapLook.MapLookFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.placeDetails.MemorialPageFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.pois.PoisFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.routes3.RoutesFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.settings.PreferenceFragment2
import il.co.jaldaza.cemeterynavigation.ui.screens.sighIn.SighIn
import il.co.jaldaza.cemeterynavigation.ui.screenstasks.signin.SignInFragment
import il.co.jaldaza.cemeterynavigation.ui.screenstasks.task.TaskFragment
import il.co.jaldaza.cemeterynavigation.ui.screenstasks.tasks.TasksFragment
import il.co.jaldaza.cemeterynavigation.ui.vm.appRouting.title
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.getGeoLink
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.TextForShare
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.textForShare

/**
 * Public entry point where byShare starts false; only a ConfigRouting wrapper can turn it on.
 */
fun openRoutingWith(context: Context, routing: Routing): Unit? =
    openRoutingWith(context, routing, byShare = false)

/**
 * Dispatches on the routing's runtime type, and the first matching branch wins. It returns Unit
 * when a branch ran and null for a routing with no branch, so callers can tell an unhandled
 * routing apart. Only the DeceasedDetails, BroadcastEvent and MemorialPage branches pass byShare
 * on; every other fragment opens as if not shared.
 */
private fun openRoutingWith(context: Context, routing: Routing, byShare: Boolean): Unit? =
    when (routing) {
        is AgreementRouting -> AgreementFragment().settingParam(routing).open(context)
        is SlidesRouting -> SlidesFragment.create(routing.redirect).open(context)
        is ServicesSlidesRouting -> ServicesSlidesFragment.create(routing.redirect).open(context)
        is DeceasedResultsRouting -> DeceasedResultsFragment().settingParam(routing).open(context)
        is DeceasedReportRouting -> DeceasedReport2Fragment.create(routing.deceasedId).open(context)
        is DeceasedDetailsRouting -> {
            // The routing is stored as a serialized argument through settingParam before opening,
            // so the fragment can decode it as its param once it runs.
            val fragmentInstance = DeceasedDetailsFragment().settingParam(routing)
            fragmentInstance.open(context, byShare)
        }
        is DriveOrWalkRouting -> DriveOrWalkDialogFragment.create(routing.desirePlace).open(context)
        is WebViewRouting -> WebViewFragment.create(
            routing.target.url,
            context.texts().getString(routing.target.title)
        ).open(context)
        is MapChooseRouting -> MapChooseFragment().open(context)
        is MapLookRouting -> MapLookFragment.create(routing.mapId).open(context)
        is MainRouting -> {
            // MainActivity and RoutesActivity are full activities rather than fragments hosted in
            // SimpleFWA, so they are started straight from their own intents.
            val intent = MainActivity.newIntent(context, routing)
            intent.startActivitySafely(context)
        }
        is DeceasedSearchRouting -> DeceasedSearchFragment.create().open(context)
        is RoutesRouting -> {
            val intent = RoutesActivity.newIntent(context, routing.input)
            intent.startActivitySafely(context)
        }
        is PrayersRouting -> PrayersFragment.create(routing.name ?: "").open(context)
        is PoisRouting -> PoisFragment.create(routing.categoryId).open(context)
        is ExternalNavigationAppRouting -> context.openExternalNavigation(routing)
        is SharePlaceRouting -> context.share(routing)
        is PreferencesRouting -> PreferenceFragment2().open(context)
        is TasksModuleRouting -> openTasksRoutingWith(context, routing)
        is BroadcastEventRouting -> {
            BroadcastEventFragment.create(routing.eventId).open(context, byShare)
        }
        is ShareBroadcastRouting -> context.share(routing.event)
        is ConfigRouting -> openRoutingWith(context, routing.routing, routing.byShare)
        is SignInRouting -> SighIn().open(context)
        is MemorialPageRouting ->
            MemorialPageFragment.create(routing.url, routing.id, routing.share).open(context, byShare)
        else -> null
    }

/**
 * Narrows the routing to ActualTasksModuleRouting, whose three subtypes make this when exhaustive
 * without an else branch. A TasksModuleRouting of any other type fails at the cast with
 * ClassCastException.
 */
private fun openTasksRoutingWith(context: Context, tasksRouting: TasksModuleRouting) =
    when (val routing = tasksRouting as ActualTasksModuleRouting) {
        is SignInRouting -> SignInFragment.create(routing.redirect).open(context)
        is TasksRouting -> TasksFragment().open(context)
        is TaskRouting -> TaskFragment.create(routing.taskId).open(context)
    }

/**
 * Maps a live fragment to its ScreenName and groups variants under one name: both deceased-report
 * fragments give DeceasedReport, and both services-slides fragments give ServicesSlides.
 * WebViewFragment and any unlisted fragment give null.
 */
fun screenNameForFragment(fragment: Fragment) = when (fragment) {
    is MainFragment -> ScreenName.Main
    is RoutesFragment -> ScreenName.Routes
    is AgreementFragment -> ScreenName.AppAgreement

    is SlidesFragment -> ScreenName.Slides

    is ServicesSlidesFragment,
    is ServicesSlidesDialogFragment -> ScreenName.ServicesSlides

    is DeceasedResultsFragment -> ScreenName.DeceasedResults
    is DeceasedReportFragment,
    is DeceasedReport2Fragment -> ScreenName.DeceasedReport
    is DeceasedDetailsFragment -> ScreenName.DeceasedDetails

    is MapChooseFragment -> ScreenName.MapChoose
    is MapLookFragment -> ScreenName.MapLook

    is DeceasedSearchFragment -> ScreenName.DeceasedSearch

    is PrayersFragment -> ScreenName.Prayers
    is PoisFragment -> ScreenName.Pois

    is FavoriteListFragment -> ScreenName.FavoriteList
    is FuneralListFragment -> ScreenName.FuneralList
    is HistoryListFragment -> ScreenName.HistoryList
    is BroadcastEventListFragment -> ScreenName.BroadcastList

    is TransmitterEventFragment -> ScreenName.BroadcastTransmitter
    is ReceiverEventFragment -> ScreenName.BroadcastReceiver

    is BroadcastCreateEventFragment -> ScreenName.BroadcastCreate
    is BroadcastEditEventFragment -> ScreenName.BroadcastEdit

    is SignInFragment -> ScreenName.TasksSignIn
    is TasksFragment -> ScreenName.TasksList
    is TaskFragment -> ScreenName.TasksTask

    is DeceasedServicesFragment -> ScreenName.DeceasedServices

    is SighIn -> ScreenName.SignIn

    is WebViewFragment ->  null

    else -> null
}

/**
 * Chaining wrapper around setParam, so a fragment can be built and given its param in one
 * expression. Like setParam, it throws if the fragment already carries a param.
 */
private fun <Param : Any> ParamFragment<Param>.settingParam(param: Param): ParamFragment<Param> {
    setParam(param)
    return this
}

/**
 * Lets an intent be started in call-chain style; all the logic is in Context.startActivitySafely.
 */
private fun Intent.startActivitySafely(context: Context) {
    context.startActivitySafely(this)
}

/**
 * The flag is added to the caller's own intent object, so an intent reused later keeps
 * FLAG_ACTIVITY_NEW_TASK. Activity contexts leave the intent untouched and launch into their
 * current task.
 */
fun Context.startActivitySafely(intent: Intent) {
    if (this !is Activity) {
        // Starting an activity outside of an activity context requires a new task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    startActivity(intent)
}

/**
 * Public variant that never places a MainActivity underneath the fragment.
 */
fun openFragment(fragment: Fragment) {
    openFragment(fragment, byShare = false)
}

private fun openFragment(fragment: Fragment, byShare: Boolean) {
    // A fragment built by the routing code is not yet attached, so its context is normally null.
    // The fallback chain then decides: the top activity if there is one, otherwise the application
    // context.
    val activity = fragment.context as? Activity
    val top = activity ?: Application.instance.topActivity
    val context = top ?: Application.context
    // The fragment is handed to SimpleFWA.newIntent, which builds the intent for the activity that
    // will host it.
    val intent = SimpleFWA.newIntent(context, fragment)
    // startActivities pushes both intents in array order, so MainActivity sits under the hosted
    // fragment. Back from the shared screen then lands on the main screen instead of leaving the
    // app.
    if (byShare) {
        // Opened from a share: keep the main screen beneath the fragment
        context.startActivities(
            arrayOf(
                MainActivity.newIntent(context, null),
                intent
            )
        )
    } else {
        context.startActivitySafely(intent)
    }
}

/**
 * Shows the dialog through the given context when it is a FragmentActivity, otherwise through the
 * app's top activity. In that second case a top activity must exist and be a FragmentActivity, or
 * the cast throws. The tag is null, so the dialog cannot later be looked up by tag.
 */
fun openDialogFragment(context: Context, fragment: DialogFragment) {
    val fm = (context as? FragmentActivity
        ?: (Application.instance.topActivity as FragmentActivity) ).supportFragmentManager
    fragment.show(fm, null)
}

/**
 * Single opening rule for every fragment branch. DialogFragments appear over the current screen,
 * and all other fragments get their own hosting activity; byShare has no effect on dialogs.
 */
private fun Fragment.open(context: Context, byShare: Boolean = false) {
    if (this is DialogFragment) {
        openDialogFragment(context, this)
    } else {
        openFragment(this, byShare)
    }
}

/**
 * Both share overloads turn their subject into a TextForShare through texts() and then take the
 * common plain-text share path.
 */
private fun Context.share(routing: SharePlaceRouting) {
    share(texts().textForShare(routing.place))
}

private fun Context.share(event: BroadcastEventLike) {
    share(texts().textForShare(event))
}

private fun Context.share(textForShare: TextForShare) {
    val chooserTitle = textForShare.chooserTitle
    val subject = textForShare.subject
    val content = textForShare.content
    // A plain-text ACTION_SEND with subject and body in the standard extras, so any app that
    // accepts shared text can appear in the chooser.
    val shareIntent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"

        putExtra(Intent.EXTRA_SUBJECT, subject)
        putExtra(Intent.EXTRA_TEXT, content)
    }
    openChooser(shareIntent, chooserTitle)
}

private fun Context.openChooser(shareIntent: Intent, chooserTitle: String) {
    val shareChooser = Intent.createChooser(shareIntent, chooserTitle)
    // The check runs on the inner share intent, not on the chooser wrapper. The toast therefore
    // appears only when no installed app accepts text/plain sends, and its message is a fixed
    // English string rather than a resource.
    if (shareIntent.resolveActivity(packageManager) != null) {
        startActivitySafely(shareChooser)
    } else {
        Toast.makeText(this, "Cannot resolve activity", Toast.LENGTH_SHORT).show()
    }
}

private fun Context.openExternalNavigation(routing: ExternalNavigationAppRouting) {
    // getGeoLink builds the link string from the routing target. It is parsed into an ACTION_VIEW
    // URI so that any app handling that link, such as a maps or navigation app, can open it.
    val geoLink = getGeoLink(routing.target, texts())
    val intent = Intent(Intent.ACTION_VIEW).apply {
        data = Uri.parse(geoLink)
    }
    if (intent.resolveActivity(packageManager) != null) {
        // NEW_TASK is set here even from an activity context, so the external app runs in its own
        // task instead of on top of this app's back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivitySafely(intent)
    } else {
        // When no app matches, a long toast with a localized message is shown and nothing is
        // launched.
        Toast.makeText(
            this,
            getString(R.string.message_no_navigation_app),
            Toast.LENGTH_LONG,
        ).show()
    }
}
