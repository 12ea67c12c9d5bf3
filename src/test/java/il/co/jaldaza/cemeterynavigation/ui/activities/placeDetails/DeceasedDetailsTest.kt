package il.co.jaldaza.cemeterynavigation.ui.activities.placeDetails

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.MultiDate
import il.co.jaldaza.cemeterynavigation.data.asFullDeceased
import il.co.jaldaza.cemeterynavigation.data.deceased
import il.co.jaldaza.cemeterynavigation.services.routing.DeceasedDetailsRouting
import il.co.jaldaza.cemeterynavigation.ui.fragment
import il.co.jaldaza.cemeterynavigation.ui.idle
import il.co.jaldaza.cemeterynavigation.ui.openScreen
import il.co.jaldaza.cemeterynavigation.ui.waitFor
import il.co.jaldaza.cemeterynavigation.ui.screens.placeDetails.ReminderDialogFragment
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedDetails.DeceasedDetailsViewModel
import il.co.jaldaza.kmp.time.LocalDate
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class DeceasedDetailsTest {
    companion object {
        @BeforeClass @JvmStatic fun demo() { System.setProperty("demo", "true") }
        @AfterClass @JvmStatic fun clear() { System.clearProperty("demo") }
    }

    @Test
    fun showsTheDeceasedStoresTheFavoriteAndSetsAReminder() {
        val activity = openScreen(DeceasedDetailsRouting(DeceasedId("3")))
        idle()
        val details = activity.fragment<DeceasedDetailsFragment>()
        assertTrue(activity.requireViewById<TextView>(R.id.placeDetails_deceased_name).text.contains("יעקב"))
        for (id in listOf(R.id.deceasedDetails_navigateButton, R.id.placeDetails_buttonPrayers, R.id.placeDetails_buttonServices,
                R.id.placeDetails_buttonUpdate, R.id.placeDetails_MemorialPage))
            assertTrue(activity.requireViewById<android.view.View>(id).isShown)

        // Signed out (no Firebase user here), the favorite toggle asks to sign in first.
        activity.requireViewById<androidx.appcompat.widget.Toolbar>(R.id.deceasedDetails_toolbar).menu.performIdentifierAction(R.id.action_favorite, 0)
        assertEquals(activity.getString(R.string.no_sign), shadowTitle())
        val vm = details.javaClass.getDeclaredMethod("getVm").apply { isAccessible = true }.invoke(details) as DeceasedDetailsViewModel
        vm.setFavorite(true, false, null)
        assertTrue(waitFor { vm.isFavoriteLive.currentValue() })

        // The reminder dialog, for a deceased whose death anniversary comes next.
        val withDate = deceased(
            id = DeceasedId("3"), cemeteryId = vm.deceasedLive.currentValue()!!.cemeteryId, cemeteryName = "c",
            firstName = "יעקב", lastName = "פרץ", deceasedDate = MultiDate(LocalDate.of(2000, 3, 3)),
            location = vm.deceasedLive.currentValue()!!.location, mapId = vm.deceasedLive.currentValue()!!.mapId,
            extCatId = null, hasLocation = true
        ).asFullDeceased()
        ReminderDialogFragment.create(withDate, null).show(details.childFragmentManager, null)
        idle(500)
        val dialog = details.childFragmentManager.fragments.filterIsInstance<ReminderDialogFragment>().first().dialog as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(waitFor { vm.reminderLive.currentValue() != null })
    }

    private fun shadowTitle(): String? {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        return org.robolectric.Shadows.shadowOf(dialog).title?.toString()
    }
}
