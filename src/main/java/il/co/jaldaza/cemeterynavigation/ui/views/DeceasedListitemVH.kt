/*
 * Binds one ShortenedDeceased summary into a deceased list-item view and wires its taps to
 * routing. Instances come only from the companion creator, and the private constructor looks up
 * the child views once into the views holder. show() then loads the thumbnail and hevra logo,
 * fills the texts through showText(), sets the navigate button's look and enabled state, and
 * installs the click listeners. setNotificationEnabled() can be called apart from show() to switch
 * the optional notification icon between hidden, active and inactive.
 */
package il.co.jaldaza.cemeterynavigation.ui.views

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.ShortenedDeceased
import il.co.jaldaza.cemeterynavigation.services.routing.DeceasedDetailsRouting
import il.co.jaldaza.cemeterynavigation.services.routing.routingNavigation
import il.co.jaldaza.cemeterynavigation.ui.ImageLoader
import il.co.jaldaza.cemeterynavigation.ui.openRouting
import il.co.jaldaza.cemeterynavigation.ui.isVisibleOrGone
import il.co.jaldaza.cemeterynavigation.ui.setTextOrGone
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.NavigationTexts
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponent
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator
import il.co.jaldaza.navigation.data.AppURL
import il.co.jaldaza.navigation.data.PlaceReference

class DeceasedListitemVH private constructor(override val componentView: View) : ViewComponent {
    /**
     * Lookups run once per instance; the nullable fields hold views that some layouts may lack,
     * since findViewById then returns null, and every use of them goes through ?.
     */
    private val views = object {
        val picture = componentView.findViewById<ImageView>(R.id.deceased_picture)
        val cemeteryLogo = componentView.findViewById<ImageView>(R.id.deceased_logoCemetery)
        val categoryIcon: AppCompatImageView? = componentView.findViewById(R.id.deceased_categoryIcon)
        val textName = componentView.findViewById<TextView>(R.id.deceased_textName)
        val textParents: TextView? = componentView.findViewById(R.id.deceased_textParents)
        val textPlaceInCemetery = componentView.findViewById<TextView>(R.id.deceased_textPlaceInCemetery)
        val textCemetery = componentView.findViewById<TextView>(R.id.deceased_textCemetery)
        val textHevra = componentView.findViewById<TextView>(R.id.deceased_textHevraName)

        val navigateIcon = componentView.findViewById<AppCompatImageView>(R.id.appCompatImageView)
        val notificationIcon: AppCompatImageView? = componentView.findViewById(R.id.deceased_notification)
        val navigateButton: View = componentView.findViewById<LinearLayout>(R.id.deceased_navigateButton)
    }

    /**
     * Read from componentView on each access rather than stored.
     */
    private val context: Context get() = componentView.context
    private val imageLoader = ImageLoader.with(context)
    private val texts: NavigationTexts = context.texts()

    init {
        // The notification icon starts in the hidden state, until a caller sets a Boolean.
        setNotificationEnabled(null)
    }

    /**
     * null hides the icon as INVISIBLE, which keeps its layout space; true tints it colorSecondary
     * and false tints it colorTextLightGray.
     */
    fun setNotificationEnabled(enable: Boolean?) {
        views.notificationIcon?.apply {
            if (enable == null) {
                this.visibility = View.INVISIBLE
            } else {
                this.visibility = View.VISIBLE
                // mutate() gives this view its own drawable state, so the tint does not spread to
                // other users of the same drawable.
                drawable.mutate().setTint(
                    ContextCompat.getColor(
                        this@DeceasedListitemVH.context,
                        if (enable) R.color.colorSecondary else R.color.colorTextLightGray
                    )
                )
            }
        }
    }

    /**
     * May be called again on the same instance; each call resets the icons, button state and
     * listeners from the new deceased.
     */
    fun show(deceased: ShortenedDeceased, onLongClick: (() -> Unit)? = null) {
        // Computed up front so the navigate listener below captures this deceased's place.
        val concretePlace = deceased.id.toPlaceReference()
        val imageThumbnailUrl = deceased.imageThumbnailUrl

        imageLoader.load(imageThumbnailUrl).intoNullable(views.picture)
        // The category icon takes the picture's role: for example, a null thumbnail URL gives true
        // here, a non-null one false.
        views.categoryIcon?.let { it.isVisibleOrGone = imageThumbnailUrl == null }

        when {
            // Only an explicit false disables navigation; a null hasLocation falls to the else
            // branch and keeps the button enabled.
            deceased.hasLocation == false -> {
                views.navigateIcon.setImageResource(R.drawable.ic_warning_white_24dp)
                views.navigateButton.setBackgroundResource(R.color.colorGray)
                views.navigateButton.isEnabled = false
            }
            else -> {
                views.navigateIcon.setImageResource(R.drawable.ic_directions)
                views.navigateButton.setBackgroundResource(R.color.colorMain)
                views.navigateButton.isEnabled = true
                views.navigateButton.isClickable = true
            }
        }

        showText(
            name = texts.deceasedFullName(deceased),
            parents = texts.deceasedParentsSon(deceased),
            cemetery = deceased.cemeteryName,
            placeInCemetery = texts.deceasedPlaceInCemeteryDescription(deceased),
            logo = deceased.hevraKadisha?.logo,
            hevraName = deceased.hevraKadisha?.name
        )
        componentView.apply {
            setOnClickListener { openDetails(deceased.id) }
            // With no onLongClick a null listener is set, clearing any earlier one; the wrapper
            // returns true so the long press is consumed.
            setOnLongClickListener(onLongClick?.let { f -> View.OnLongClickListener { f(); true } })
        }
        views.navigateButton.setOnClickListener { openNavigation(concretePlace) }
    }

    /**
     * Each text goes through setTextOrGone, with textParents skipped when the layout has no such
     * view.
     */
    private fun showText(
        name: String?,
        parents: String? = null,
        cemetery: String? = null,
        placeInCemetery: String? = null,
        logo: AppURL? = null,
        hevraName: String? = null
    ) {
        views.textName.setTextOrGone(name)
        views.textParents?.setTextOrGone(parents)
        views.textCemetery.setTextOrGone(cemetery)
        views.textPlaceInCemetery.setTextOrGone(placeInCemetery)
        // The logo goes through intoNullable, so a missing logo view skips the load.
        imageLoader.load(logo).intoNullable(views.cemeteryLogo)
        views.textHevra.setTextOrGone(hevraName)
    }

    private fun openDetails(deceasedId: DeceasedId) {
        openRouting(DeceasedDetailsRouting(deceasedId))
    }
    private fun openNavigation(concretePlace: PlaceReference) {
        openRouting(routingNavigation(concretePlace))
    }

    /**
     * Pairs the listitem_deceased layout with the private constructor; callers obtain instances
     * through this object.
     */
    companion object: ViewComponentCreator<DeceasedListitemVH> by layoutComponentCreator(
        R.layout.listitem_deceased,
        ::DeceasedListitemVH
    )
}
