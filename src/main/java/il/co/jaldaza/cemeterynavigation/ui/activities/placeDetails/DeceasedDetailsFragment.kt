/*
 * Shows one deceased person's details screen, wiring a view model built from the routing param to
 * the layout's views. setupViews runs the wiring: the load state drives the FetchView, the
 * signed-in user drives the profile header and its sign-in popup, and each deceased value drives
 * the toolbar image, the content flipper and the navigation button. toolbarTintColorLive is state
 * shared by the toolbar and menu observers, so the chosen tint reaches the navigation, overflow
 * and menu icons. Favorite, reminder and update actions need a Firebase user and otherwise show a
 * sign-in prompt. Child dialogs opened here get their listeners in onAttachFragment.
 */
package il.co.jaldaza.cemeterynavigation.ui.activities.placeDetails

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.google.firebase.auth.FirebaseAuth
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.ArrowOrientationRules
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import com.skydoves.balloon.BalloonSizeSpec
import com.skydoves.balloon.showAlignTop
import com.skydoves.balloon.overlay.BalloonOverlayAnimation
import com.skydoves.balloon.overlay.BalloonOverlayRect

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.Tooltip
import il.co.jaldaza.cemeterynavigation.services.favorites.DeceasedReminder
import il.co.jaldaza.cemeterynavigation.services.routing.DeceasedDetailsRouting
import il.co.jaldaza.cemeterynavigation.ui.ImageLoader
import il.co.jaldaza.cemeterynavigation.ui.nnContext
import il.co.jaldaza.cemeterynavigation.ui.items
import il.co.jaldaza.cemeterynavigation.ui.isVisible
import il.co.jaldaza.cemeterynavigation.ui.displayChild
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.subscribe
import il.co.jaldaza.cemeterynavigation.ui.toURL
import il.co.jaldaza.cemeterynavigation.ui.openFragment
import il.co.jaldaza.cemeterynavigation.ui.ParamFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.bindNavigationButton
import il.co.jaldaza.cemeterynavigation.ui.screens.NavigationOptionsDialogFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.placeDetails.MemorialPageFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.placeDetails.ReminderDialogFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.sighIn.SighIn
import il.co.jaldaza.cemeterynavigation.ui.views.CenteredToolbar
import il.co.jaldaza.cemeterynavigation.ui.views.FetchView
import il.co.jaldaza.cemeterynavigation.ui.vm.UINavCommand
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedDetails.DeceasedDetailsUI
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedDetails.DeceasedDetailsViewModel
import il.co.jaldaza.cemeterynavigation.utils.textviewrichdrawable.ButtonRichDrawable
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.mobile.utils.fetch.Success
import il.co.jaldaza.mobile.utils.views.showItem

import java.net.URL

/**
 * Layout R.layout.component_deceased_details and the DeceasedDetailsRouting param come from the
 * ParamFragment constructor arguments.
 */
class DeceasedDetailsFragment : ParamFragment<DeceasedDetailsRouting>(DeceasedDetailsRouting.serializer(), R.layout.component_deceased_details) {

    /**
     * The DeceasedDetailsViewModel is created on first access, using the deceasedId carried by
     * param.
     */
    private val vm by lazyViewModel { DeceasedDetailsViewModel(param.deceasedId) }

    /**
     * Showing through childFragmentManager makes the dialog a child fragment, so onAttachFragment
     * below can attach its listeners.
     */
    private fun showDialog(dialogFragment: DialogFragment) {
        dialogFragment.show(childFragmentManager, null)
    }

    /**
     * Uses the view's lifecycle, so the observers end when the view is destroyed. Reading it
     * before the view exists throws IllegalStateException.
     */
    private val lifecycleOwner: LifecycleOwner
        get() = viewLifecycleOwner

    fun showDialog() {
        val builder = AlertDialog.Builder(context)
        builder.setMessage("The message here")
        builder.setPositiveButton("Done") { _, _ -> }
        builder.create().show()
    }

    /**
     * Wires every view to the view model. It relies on requireView(), so it must run only once the
     * layout is inflated.
     */
    override fun setupViews() {

        DeceasedContentButtonsComponent((requireView().findViewById(R.id.deceasedDetails_contentButtons))).apply {
            onServicesClick = {
                vm.openServices()
            }
            onPlayersClick = {
                vm.openPrayers()
            }
            // A report may be opened only with a current Firebase user. With no user,
            // messageMustSign offers the way to sign in.
            onUpdateClick = {
                if (FirebaseAuth.getInstance().currentUser != null) {
                    vm.openDeceasedReport()
                } else {
                    messageMustSign()
                }
            }
            onMemorialPageClick = {

                vm.openMemorialPage()

            }
        }

        // A Success result chooses between the content and a not-found message. Every other fetch
        // state is handed to showItem so the FetchView can show it.
        vm.initialization.state.observe(lifecycleOwner) { fetch ->
            if (fetch is Success) {
                when (fetch.result) {
                    DeceasedDetailsUI.InitResult.Found -> requireView().findViewById<FetchView>(R.id.deceasedDetails_fetch).showContent()
                    DeceasedDetailsUI.InitResult.NotFound -> requireView().findViewById<FetchView>(R.id.deceasedDetails_fetch).showMessage(nnContext.getString(R.string.title_deceased_not_fount))
                }
            } else {
                requireView().findViewById<FetchView>(R.id.deceasedDetails_fetch).showItem(fetch)
            }
        }
        // The error button re-runs the same initialization, and its new states come back through
        // the observer above.
        requireView().findViewById<FetchView>(R.id.deceasedDetails_fetch).setOnErrorButtonClick {
            vm.initialization.retry()
        }

        vm.onShouldOpenServiceDialog.subscribe(lifecycleOwner) { webViewUrl ->
            DeceasedServicesFragment.create(webViewUrl).show(childFragmentManager, null)
        }
        // The event is a list holding the page URL at index 0 and the DeceasedId at index 1. Any
        // other order or type fails with a ClassCastException on the casts.
        vm.onShouldOpenMemorialPage.subscribe(lifecycleOwner) { webViewdetail ->
            openFragment(MemorialPageFragment.create(webViewdetail[0] as String, webViewdetail[1] as DeceasedId))
        }
        // A null user resets the header to the sign-in label and generic icon and hides the popup
        // arrow. A user with a uid gets either an initial letter or a Glide photo. Example: image
        // "null", uid "u1", name "dana" shows "D" with the name beside it.
        vm.userLive.observe(lifecycleOwner) {
            when {
                it == null -> {
                    requireView().findViewById<TextView>(R.id.displayName).setText(R.string.sign_in)
                    requireView().findViewById<ImageView>(R.id.sign_in).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.sign_in).setImageResource(R.drawable.ic_profil_icon)
                    requireView().findViewById<TextView>(R.id.profile_text).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.popup_arrow).visibility = View.GONE
                }
                else -> {
                    val user_photo = FirebaseAuth.getInstance().currentUser?.photoUrl
                    Log.e("profile", user_photo.toString())
                    // No profile image: show the first letter of the name
                    if ((it.image == "null" || it.image == "" || it.image == null) && !(it.uid == "" || it.uid == null)) {
                        requireView().findViewById<ImageView>(R.id.sign_in).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.profile_text).visibility = View.VISIBLE
                        // An empty name leaves the text empty. A null name leaves the text
                        // null.
                        requireView().findViewById<TextView>(R.id.profile_text).text = it.name?.take(1)?.uppercase()
                        requireView().findViewById<TextView>(R.id.displayName).text = it.name
                        requireView().findViewById<ImageView>(R.id.popup_arrow).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.popup_arrow).setBackgroundResource(R.color.exo_white)
                    }
                    else if (!(it.uid == "" || it.uid == null) && !(it.image == "" || it.image == "null" || it.image == null)) {
                        requireView().findViewById<TextView>(R.id.displayName).text = it.name
                        requireView().findViewById<ImageView>(R.id.sign_in).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.profile_text).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.popup_arrow).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.popup_arrow).setBackgroundResource(R.color.exo_white)
                        // CircleCrop makes the profile photo round before Glide loads it into the
                        // sign_in view.
                        nnContext.let { it1 ->
                            Glide.with(it1).load(it.image).transform(CircleCrop()).into(
                                requireView().findViewById<ImageView>(R.id.sign_in)
                            )
                        }
                    } else {
                        // Covers a user with a missing or empty uid, who is treated like a
                        // signed-out user in the labels.
                        requireView().findViewById<ImageView>(R.id.sign_in).setImageResource(R.drawable.ic_profil_icon)
                        requireView().findViewById<TextView>(R.id.profile_text).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.displayName).setText(R.string.sign_in)
                    }


                }
            }

        }

        // Binds the toolbar before the deceased observer below sets the tint through
        // setToolbarContent.
        bindToolbar()

        // The toolbar is updated even for null, which falls back to the no-image look. Details and
        // the navigation button need a non-null deceased.
        vm.deceasedLive.observe(lifecycleOwner) {
            setToolbarContent(it)

            if (it != null) {
                showDeceasedDetails(it)
                bindNavigationButton(
                        nnContext, lifecycleOwner, childFragmentManager, vm.commandsLive,
                        requireView().findViewById(R.id.deceasedDetails_navigateButton),
                        requireView().findViewById(R.id.deceasedDetails_navigateButtonText), it
                )
            }
        }
        // Toggles the popup, and the arrow background shows its state: ic_ellipse_722 while the
        // popup is open, exo_white while it is closed.
        requireView().findViewById<ImageView>(R.id.popup_arrow).setOnClickListener {
            if (requireView().findViewById<TextView>(R.id.popup).isVisible) {
                requireView().findViewById<TextView>(R.id.popup).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.popup_arrow).setBackgroundResource(R.color.exo_white)
            } else {
                requireView().findViewById<TextView>(R.id.popup).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.popup_arrow).setBackgroundResource(R.drawable.ic_ellipse_722)
            }
        }
        // Closes the popup before opening SighIn so it is not left open behind the new screen.
        requireView().findViewById<TextView>(R.id.popup).setOnClickListener {
            requireView().findViewById<TextView>(R.id.popup).visibility = View.GONE
            openFragment(SighIn())
        }
        // A visible popup arrow means a user is shown, so a tap on the photo acts like a tap on
        // the arrow. Otherwise it goes to sign-in.
        requireView().findViewById<ImageView>(R.id.sign_in).setOnClickListener {
            if (requireView().findViewById<ImageView>(R.id.popup_arrow).isVisible) {
                requireView().findViewById<ImageView>(R.id.popup_arrow).callOnClick()
            } else {
                openFragment(SighIn())
            }
        }

        // The name and the initial letter open SighIn only while the popup arrow is hidden, which
        // means no user is shown.
        requireView().findViewById<TextView>(R.id.displayName).setOnClickListener {
            if (requireView().findViewById<ImageView>(R.id.popup_arrow).isVisible) {
            } else {
                openFragment(SighIn())
            }
        }
        requireView().findViewById<TextView>(R.id.profile_text).setOnClickListener {
            if (requireView().findViewById<ImageView>(R.id.popup_arrow).isVisible) {
            } else {
                openFragment(SighIn())
            }
        }
        // Called after bindToolbar, which it needs for the shared tint observer.
        bindToolbarMenu()
        // A confirmed "yes" clears the favorite, passing true as the second argument and the
        // current uid, which may be null.
        vm.messageClearFavoriteAreYouSure.subscribe(lifecycleOwner) {
            AlertDialog.Builder(nnContext)
                .setTitle(R.string.dialog_title_set_favorite_with_reminder)
                .setMessage(R.string.dialog_message_set_favorite_with_reminder)
                .setPositiveButton(R.string.yes) { _, _ ->
                    vm.setFavorite(false, true, FirebaseAuth.getInstance().currentUser?.uid)
                }
                .setNegativeButton(R.string.no, null)
                .show()
        }
    }

    /**
     * Shared prompt for actions that need a signed-in user. Its positive button opens SighIn and
     * its negative button only dismisses it.
     */
    private fun messageMustSign() {
        AlertDialog.Builder(nnContext)
            .setTitle(R.string.no_sign)
            .setPositiveButton(R.string.sign_in) { _, _ -> openFragment(SighIn()) }
            .setNegativeButton(R.string.lable_return, null)
            .show()

    }

    /**
     * isFuneral chooses which of the flipper's two content views gets the data. apply fills that
     * view first and then passes it to displayChild.
     */
    private fun showDeceasedDetails(deceased: Deceased) {
        if (deceased.isFuneral) {
            requireView().findViewById<ViewFlipper>(R.id.deceasedDetails_contentFlipper).displayChild(
                requireView().findViewById<FuneralContentView>(
                    R.id.deceasedDetails_contentFuneral
                ).apply {
                    component.show(deceased)
                }
            )
        } else {
            requireView().findViewById<ViewFlipper>(R.id.deceasedDetails_contentFlipper).displayChild(
                requireView().findViewById<DeceasedContentView>(
                    R.id.deceasedDetails_contentDeceased
                ).apply {
                    component.show(deceased)
                }
            )
        }
    }

    /**
     * A getter, so every read looks both views up again in the current layout. This keeps it valid
     * whenever the view exists.
     */
    private val deceasedImageViews: Array<View>
        get() = arrayOf(
            requireView().findViewById<ImageView>(R.id.deceasedDetails_toolbarImage),
            requireView().findViewById(R.id.deceasedDetails_toolbarGradient)
        )

    /**
     * Example: no deceased yet, or no image URL, means a dark blue tint with the image and
     * gradient hidden. A URL means a white tint over the shown image.
     */
    private fun setToolbarContent(deceased: Deceased?) {
        val imageUrl = deceased?.imageUrl
        if (imageUrl != null) {
            setToolbarContentWithImage(imageUrl.toURL())
        } else {
            setToolbarContentNoImage()
        }
    }

    /**
     * Dark blue icons stay visible over a toolbar with no photo behind them.
     */
    private fun setToolbarContentNoImage() {
        toolbarTintColorLive.value = ContextCompat.getColor(nnContext, R.color.colorDarkBlue)
        deceasedImageViews.forEach { it.visibility = View.GONE }
    }

    /**
     * White icons are used over the photo, which sits beneath the gradient view. The gravestone
     * placeholder is shown until the image loads.
     */
    private fun setToolbarContentWithImage(imageUrl: URL) {
        toolbarTintColorLive.value = Color.WHITE
        ImageLoader
            .with(nnContext)
            .load(imageUrl)
            .placeHolder(R.drawable.gravestone_default)
            .into(requireView().findViewById<ImageView>(R.id.deceasedDetails_toolbarImage))

        // A tap on the toolbar image opens the full image in a child dialog.
        requireView().findViewById<ImageView>(R.id.deceasedDetails_toolbarImage).setOnClickListener {
            showDialog(ImageDialogFragment.create(imageUrl))
        }
        deceasedImageViews.forEach { it.visibility = View.VISIBLE }
        // The tooltips are set up only when a deceased image exists.
        setBalloon()

    }

    /**
     * Builds two tooltips, for the memorial page and services buttons, each with a dimming
     * overlay. Touching outside or on the overlay does not dismiss them, so a tap on the balloon
     * is the only way to close one. The arrow sits at 0.8 and 0.3 of the balloon width.
     */
    private fun setBalloon() {
        val memorialBalloon: Balloon = Balloon.Builder(requireContext())
                .setIsVisibleOverlay(true)
                .setOverlayColorResource(R.color.colordisable)
                .setOverlayPadding(6f)
                .setBalloonOverlayAnimation(BalloonOverlayAnimation.FADE)
                .setOverlayShape(BalloonOverlayRect)
                .setDismissWhenOverlayClicked(false)
                .setTextResource(R.string.new_Memorial_page)
                .setArrowSize(10)
                .setWidthRatio(1.0f)
                .setArrowOrientation(ArrowOrientation.BOTTOM)
                .setArrowOrientationRules(ArrowOrientationRules.ALIGN_FIXED)
                .setWidth(100)
                .setHeight(BalloonSizeSpec.WRAP)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_BALLOON)
                .setArrowPosition(0.8f)
                .setPadding(12)
                .setMarginRight(12)
                .setMarginLeft(12)
                .setMarginBottom(12)
                .setTextSize(15f)
                .setCornerRadius(0f)
                .setTextColorResource(R.color.material_grey_900)
                .setIconDrawableResource(R.drawable.abc_ic_clear_material)
                .setIconSize(17)
                .setBackgroundColorResource(android.R.color.white)
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setDismissWhenTouchOutside(false)
                .build()
        // Dismissing the memorial tooltip records Tooltip(true, false), and the services tooltip
        // below records Tooltip(true, true). newLive reads these to decide which tooltip comes
        // next.
        memorialBalloon.setOnBalloonClickListener {
            memorialBalloon.dismiss()
            vm.Updatenew(Tooltip(true, false))
        }
       val servicesBalloon: Balloon = Balloon.Builder(requireContext())
                .setArrowSize(10)
                .setWidthRatio(1.0f)
                .setArrowOrientation(ArrowOrientation.BOTTOM)
                .setArrowOrientationRules(ArrowOrientationRules.ALIGN_FIXED)
                .setWidth(100)
                .setHeight(BalloonSizeSpec.WRAP)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_BALLOON)
                .setArrowPosition(0.3f)
                .setPadding(12)
                .setMarginRight(12)
                .setMarginLeft(12)
                .setMarginBottom(12)
                .setTextSize(15f)
                .setCornerRadius(0f)
                .setTextColorResource(R.color.material_grey_900)
                .setIconDrawableResource(R.drawable.abc_ic_clear_material)
                .setIconSize(17)
                .setBackgroundColorResource(android.R.color.white)
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setDismissWhenTouchOutside(false)
                .setIsVisibleOverlay(true)
                .setOverlayColorResource(R.color.colordisable)
                .setOverlayPadding(6f)
                .setBalloonOverlayAnimation(BalloonOverlayAnimation.FADE)
                .setOverlayShape(BalloonOverlayRect)
                .setDismissWhenOverlayClicked(false)
                .setTextResource(R.string.new_Services)
                .build()

        servicesBalloon.setOnBalloonClickListener {
            servicesBalloon.dismiss()
          vm.Updatenew(Tooltip(true, true))
        }
        // Chooses at most one tooltip. A null value shows the memorial tooltip, a value whose
        // second is false shows the services tooltip, and any other value shows neither.
        vm.newLive.observe(lifecycleOwner){
            if (it == null) {
                requireView().findViewById<ButtonRichDrawable>(R.id.placeDetails_MemorialPage).showAlignTop(
                    memorialBalloon
                )
            } else if (!it.second) {
                requireView().findViewById<ButtonRichDrawable>(R.id.placeDetails_buttonServices).showAlignTop(
                    servicesBalloon
                )
            }
        }
    }

    /**
     * Navigation closes the fragment. The tint observer recolours the navigation and overflow
     * icons whenever toolbarTintColorLive changes.
     */
    private fun bindToolbar() {
        requireView().findViewById<CenteredToolbar>(R.id.deceasedDetails_toolbar).setNavigationOnClickListener {
            close()
        }
        toolbarTintColorLive.observe(lifecycleOwner) {

            requireView().findViewById<CenteredToolbar>(R.id.deceasedDetails_toolbar).navigationIcon?.setTintCompat(it)
           requireView().findViewById<CenteredToolbar>(R.id.deceasedDetails_toolbar).overflowIcon?.setTintCompat(it)
        }
    }

    /**
     * Inflates the menu, keeps the favorite and reminder items, and ties their icons to the view
     * model and the current tint. Clicks are handled by a single listener.
     */
    private fun bindToolbarMenu() {
        requireView().findViewById<CenteredToolbar>(R.id.deceasedDetails_toolbar).inflateMenu(R.menu.menu_place_details)
        val menu: Menu = requireView().findViewById<CenteredToolbar>(R.id.deceasedDetails_toolbar).menu
        val favoriteItem = menu.findItem(R.id.action_favorite)
        val reminderItem = menu.findItem(R.id.action_reminder)

        // Local state captured by the observer and the click listener. The favorite click sends
        // its negation, so the click toggles whatever state was last seen.
        var favoriteIsChecked = false

        // Tints every item's icon, including those whose icons are not replaced later.
        toolbarTintColorLive.observe(lifecycleOwner) { color ->
            menu.items.forEach {
                it.icon?.setTintCompat(color)
            }
        }
        // Replacing the icon drops the earlier tint, so the icon is tinted again with the paired
        // colour. The tint live data starts at 0, so it holds a value from the start.
        combine(vm.isFavoriteLive, toolbarTintColorLive) { t1, t2 ->
                t1 to t2
            }.observe(
            lifecycleOwner
        )
        {
            val(isFavorite, color) = it
            favoriteIsChecked = isFavorite
            favoriteItem.setIcon(if (isFavorite) R.drawable.ic_favorite_fill else R.drawable.ic_favorite_border)
            favoriteItem.icon?.setTintCompat(color)
        }

        // Any non-null reminder counts as set. It checks the item and switches to the filled bell
        // icon.
        combine(vm.reminderLive, toolbarTintColorLive) { t1, t2 ->
                t1 to t2
            }.observe(
            lifecycleOwner
        ) {
            val (reminder, color) = it
            reminderItem.isChecked = reminder != null
            reminderItem.setIcon(if (reminder != null) R.drawable.ic_notifications_white_24dp else R.drawable.ic_notifications_border_white_24dp)
            reminderItem.icon?.setTintCompat(color)
        }

        // Favorite and reminder require a Firebase user. Returning true marks every click as
        // handled, including ids not listed.
        requireView().findViewById<CenteredToolbar>(R.id.deceasedDetails_toolbar).setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.action_favorite -> {
                    if (FirebaseAuth.getInstance().currentUser != null) {
                        vm.setFavorite(!favoriteIsChecked, false, FirebaseAuth.getInstance().currentUser?.uid)
                    } else {
                        messageMustSign()
                    }


                }
                R.id.action_reminder -> {
                    if (FirebaseAuth.getInstance().currentUser != null) {
                        startSetReminder()
                    } else {
                        messageMustSign()
                    }
                }
                R.id.action_settings -> {
                    Toast.makeText(context, "settings...", Toast.LENGTH_SHORT).show()
                }
                R.id.action_share -> {
                    vm.sharePlace()
                }
            }
            true
        }
    }

    /**
     * Returns quietly when no deceased has loaded yet. Otherwise it opens the reminder dialog with
     * that deceased and the current vm.reminder.
     */
    private fun startSetReminder() {
        val deceased = vm.deceasedLive.currentValue() ?: return

        showDialog(
            ReminderDialogFragment.create(
                deceased,
                vm.reminder
            )
        )
    }


    /**
     * Child dialogs get their callbacks as they attach, which happens before they can use them.
     * Any other fragment goes to the default handling.
     */
    override fun onAttachFragment(fragment: Fragment) {
        when (fragment) {
            is NavigationOptionsDialogFragment -> {
                // The navigation options dialog reads its commands from the same commandsLive that
                // bindNavigationButton receives.
                fragment.interactor = object : NavigationOptionsDialogFragment.Interactor {
                    override val commands: LiveData<List<UINavCommand>> get() {
                        return vm.commandsLive
                    }
                }
            }

            is ReminderDialogFragment -> {
                fragment.reminderDialogListener = object : ReminderDialogFragment.ReminderDialogListener {
                    override fun onResult(deceasedId: DeceasedId, reminder: DeceasedReminder) {
                        // Saving and deleting both go through setReminder with the current uid,
                        // and onDelete passes null as the reminder. Here the deceasedId argument
                        // is ignored in favour of the view model's own deceased.
                        vm.setReminder(reminder, FirebaseAuth.getInstance().currentUser?.uid)
                    }

                    override fun onDelete(deceasedId: DeceasedId) {
                        vm.setReminder(null, FirebaseAuth.getInstance().currentUser?.uid)
                    }
                }
            }

            else -> super.onAttachFragment(fragment)
        }
    }

    /**
     * Starts at 0, a fully transparent colour, until setToolbarContent chooses dark blue or white.
     */
    private val toolbarTintColorLive = MutableLiveData<Int>(0)

    /**
     * mutate() gives this drawable its own state, so the tint does not spread to other drawables
     * loaded from the same resource.
     */
    private fun Drawable.setTintCompat(color: Int) {
        DrawableCompat.setTint(this.mutate(), color)
    }
}
