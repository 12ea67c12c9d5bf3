/*
 * Drives the navigation drawer inside the base layout. At construction it fills the menu list from
 * a DrawerMenuModel, keeps the sign-in row in step with the signed-in user, and hooks up the
 * privacy and terms links. Both LiveData observers are bound to the given lifecycle owner, so
 * updates stop when that owner ends. Every click closes the drawer before handing a route to
 * openRouting.
 */
package il.co.jaldaza.cemeterynavigation.ui

import android.content.Context
import android.view.Gravity
import android.view.View

import androidx.lifecycle.LifecycleOwner

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.routing.DrawerMenuItem
import il.co.jaldaza.cemeterynavigation.services.routing.routingMenuItem
import il.co.jaldaza.cemeterynavigation.services.routing.routingPrivacyPage
import il.co.jaldaza.cemeterynavigation.services.routing.routingTermsPage
import il.co.jaldaza.cemeterynavigation.ui.vm.main.DrawerMenuModel
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ItemAdapter

import kotlinx.android.synthetic.main.layout_base_activity.view.*

import java.util.Locale

class DrawerController(private val context: Context, private val view: View, lifecycleOwner: LifecycleOwner) {
    private val drawerLayout = view.drawer_layout


    init {
        val adapter = ItemAdapter(DrawerMenuItemVH.forItem(this::onDrawerItemClick))

        DrawerMenuModel().apply {
            // Each emitted list replaces the adapter's whole list.
            menuItems.observe(lifecycleOwner) { menuItems -> adapter.list = menuItems }
            userLive.observe(lifecycleOwner){

                // A null user means signed out, so the row offers sign in and shows the default
                // icon.
                if (it == null){
                    view.signin.setText(R.string.sign_in)
                    view.sign_icon.setVisibility(View.VISIBLE)//set default icon
                    view.profile_text.setVisibility(View.GONE)
                    view.sign_icon.setImageResource(R.drawable.ic_profil_icon__1_)

                }else{

                    view.signin.setText(R.string.sign_out)
                    // A photo is loaded only when uid and image are both non-empty and image is
                    // not the text "null". For example, uid "a1" with image "null" falls through
                    // to the initial-letter branch.
                    if (it.uid != "" && it.uid != null && it.image != "" && it.image != "null" && it.image != null) {
                        view.sign_icon.setVisibility(View.VISIBLE)
                        view.profile_text.setVisibility(View.GONE)

                        //set image
                        Glide.with(context).load(it.image)
                                .transform(CircleCrop())
                                .into(view.sign_icon)
                    } else if (it.uid != "" && it.uid != null ) {
                        view.sign_icon.setVisibility(View.GONE)
                        view.profile_text.setVisibility(View.VISIBLE)
                        //set first letter
                        view.profile_text.setText(it.name?.take(1)?.toUpperCase(Locale.ROOT))
                    } else {
                        // With no usable uid, the row falls back to the default icon and hides the
                        // letter.
                        view.sign_icon.setImageResource(R.drawable.ic_profil_icon__1_)
                        view.profile_text.setVisibility(View.GONE)
                    }
                }
            }


        }

        view.drawer_menuList.adapter = adapter
        view.drawer_privacy.setOnClickListener {
            closeDrawer()
            openRouting(routingPrivacyPage())
        }
        view.drawer_terms.setOnClickListener {
            closeDrawer()
            openRouting(routingTermsPage())
        }

        view.drawer_version.text = "v2.4.0"
    }



    /**
     * All menu rows share this callback through DrawerMenuItemVH. It closes the drawer, then
     * routes to the clicked item.
     */
    private fun onDrawerItemClick(item: DrawerMenuItem) {
        closeDrawer()
        openRouting(routingMenuItem(item))
    }

    fun openDrawer() = drawerLayout.openDrawer(Gravity.START)
    fun closeDrawer() = drawerLayout.closeDrawers()
}
