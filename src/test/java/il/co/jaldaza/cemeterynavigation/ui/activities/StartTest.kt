/*
 * One end-to-end test of the first start and a relaunch, with demo data. The launcher intent goes
 * through the agreement and slides to the main screen, and every drawer menu item is clicked and
 * must open something. A second launch must bring back the same main activity, without onboarding.
 */
package il.co.jaldaza.cemeterynavigation.ui.activities

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.Gravity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.AppDriver
import il.co.jaldaza.cemeterynavigation.ui.DemoData
import il.co.jaldaza.cemeterynavigation.ui.DrawerActivity
import il.co.jaldaza.cemeterynavigation.ui.fragments.onBoarding.SlidesFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.AgreementFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.main.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    companion object {
        /**
         * A class rule, so the demo property is set before any application in the class starts.
         */
        @JvmField @ClassRule val demo = DemoData()
    }

    @Test
    fun firstStartGoesThroughAgreementAndSlidesToMainWhoseDrawerOpensEachScreenAndASecondStartSkipsThem() {
        val d = AppDriver()
        d.launch()
        d.run(3000)
        assertTrue(d.fragments().any { it is AgreementFragment })
        d.tap("Accept")
        assertTrue(d.fragments().any { it is SlidesFragment })
        d.tap("Skip")
        val main = d.top()
        assertTrue(main is MainActivity && d.fragments().any { it is MainFragment })

        (main as DrawerActivity).openDrawer()
        // A canvas the size of the laid-out window, for the frames drawn below.
        val frame = Canvas(Bitmap.createBitmap(main.window.decorView.width, main.window.decorView.height, Bitmap.Config.ARGB_8888))
        repeat(10) { main.window.decorView.draw(frame); d.run(100) } // the drawer slides in as frames are drawn
        assertTrue(main.findViewById<DrawerLayout>(R.id.drawer_layout)!!.isDrawerOpen(Gravity.START))
        val menu = main.findViewById<RecyclerView>(R.id.drawer_menuList)!!
        val opened = (0 until menu.adapter!!.itemCount).map { i ->
            menu.scrollToPosition(i)
            // Scrolling and then running the looper lays out the row, so its view holder exists
            // for the click.
            d.run(200)
            menu.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
            // A click that started an activity gives that activity's class and fragment extra. One
            // that didn't gives the class of the main activity's last fragment.
            shadowOf(d.app).nextStartedActivity?.let { it.component?.className + " " + it.getStringExtra("fragment") }
                ?: main.supportFragmentManager.fragments.last().javaClass.name
        }
        println(opened)
        // Every item must give a non-blank entry.
        assertEquals(menu.adapter!!.itemCount, opened.count { it.isNotBlank() })
        assertTrue(opened.any { it.contains("DeceasedSearchFragment") })

        // Passes only if launch reuses the running MainActivity, which it does when the manifest
        // marks it singleTask.
        d.launch()
        d.run(3000)
        assertTrue(d.top() === main)
        assertTrue(d.fragments().none { it is AgreementFragment || it is SlidesFragment })
    }
}
