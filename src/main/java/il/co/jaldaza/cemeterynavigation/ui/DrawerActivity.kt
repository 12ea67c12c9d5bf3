/*
 * Wraps each screen's layout in a shared base layout that holds a navigation drawer. Every
 * setContentView variant first sets the base layout, builds the DrawerController on it and wires
 * the sign-in row, then puts the screen's content into the content container. Back presses close
 * an open drawer first, and up navigation prefers a handler set on the activity.
 */
package il.co.jaldaza.cemeterynavigation.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.screens.sighIn.SighIn

import kotlinx.android.synthetic.main.layout_base_activity.*

abstract class DrawerActivity : BaseActivity() {

    private lateinit var drawer: DrawerController

    override fun setContentView(layoutResID: Int) {
        val contentContainer = setContentViewContainer()
        LayoutInflater.from(this).inflate(layoutResID, contentContainer, true)
    }

    // This runs on every setContentView call, so each call creates the drawer controller and the
    // sign-in click listener again.
    private fun setContentViewContainer(): ViewGroup {
        super.setContentView(R.layout.layout_base_activity)
        drawer = DrawerController(this, drawer_layout, this)
        setDebugText()


        signin.setOnClickListener {
            openFragment(SighIn())
            drawer.closeDrawer()
        }


        return baseActivity_content
    }



    private fun setDebugText() {
        baseActivity_debugText.isVisibleOrGone = false
        if (baseActivity_debugText.isVisible)
            baseActivity_debugText.text = "2.4.0"
    }




    override fun onBackPressed() {
        // Only an open drawer is closed here. The activity's normal back handling runs only when
        // the drawer is shut.
        if (drawer_layout.isDrawerOpen(drawer_root))
            drawer_layout.closeDrawers()
        else
            super.onBackPressed()
    }

    override fun setContentView(view: View) = setContentViewContainer().addView(view)

    // The variant with layout params is refused and always throws.
    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?): Nothing =
        throw UnsupportedOperationException("${this::class.java} does not support this function.")

    override fun onSupportNavigateUp(): Boolean {
        // The handler is copied to a local so that the null check and the call see the same
        // handler.
        val onSupportNavigateUp = this.onSupportNavigateUp

        if (onSupportNavigateUp != null) {
            onSupportNavigateUp.invoke()
            return true
        }

        return super.onSupportNavigateUp()
    }

    fun openDrawer() = drawer.openDrawer()
}
