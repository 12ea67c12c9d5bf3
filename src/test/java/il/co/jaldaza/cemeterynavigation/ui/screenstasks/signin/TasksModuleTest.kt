/*
 * Exercises the tasks module under Robolectric on the DemoData("Manual") set. The private helpers
 * chain: openSignIn routes to the sign-in screen, openTasks signs in and takes the tasks activity
 * that follows, and openTask opens task 1 after that sign-in. Each test therefore starts already
 * signed in. The tests then drive buttons, list dialogs and activity results, and assert on the
 * texts shown. Each step idles the main looper before views or dialogs are read, since the screens
 * and dialogs appear only after queued work runs.
 */
package il.co.jaldaza.cemeterynavigation.ui.screenstasks.signin

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskId
import il.co.jaldaza.cemeterynavigation.services.tasksRouting.SignInRouting
import il.co.jaldaza.cemeterynavigation.services.tasksRouting.TaskRouting
import il.co.jaldaza.cemeterynavigation.services.tasksRouting.TasksRouting
import il.co.jaldaza.cemeterynavigation.ui.Application
import il.co.jaldaza.cemeterynavigation.ui.DemoData
import il.co.jaldaza.cemeterynavigation.ui.activities.SimpleFWA
import il.co.jaldaza.cemeterynavigation.ui.find
import il.co.jaldaza.cemeterynavigation.ui.fragment
import il.co.jaldaza.cemeterynavigation.ui.idle
import il.co.jaldaza.cemeterynavigation.ui.openRoutingWith
import il.co.jaldaza.cemeterynavigation.ui.screenstasks.task.TakePhotoDialogFragment
import il.co.jaldaza.cemeterynavigation.ui.screenstasks.task.TaskFragment
import il.co.jaldaza.cemeterynavigation.ui.screenstasks.tasks.TasksFragment
import il.co.jaldaza.cemeterynavigation.ui.startNext
import il.co.jaldaza.cemeterynavigation.ui.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class TasksModuleTest {
    /**
     * The Robolectric application is used for routing, string lookups and the shadows of the
     * content resolver and permissions.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The username is fixed to "dana", so only the password differs between sign-ins.
     */
    private fun SimpleFWA.signIn(password: String) {
        findViewById<EditText>(R.id.signin_username)!!.setText("dana")
        findViewById<EditText>(R.id.signin_password)!!.setText(password)
        findViewById<Button>(R.id.signin_connectButton)!!.performClick()
        idle()
    }

    private fun openSignIn(): SimpleFWA {
        openRoutingWith(app, SignInRouting(TasksRouting()))
        // startNext returns the activity that the routing started. The sign-in screen is expected
        // to be hosted by a SimpleFWA.
        return startNext() as SimpleFWA
    }

    private fun openTasks(): FragmentActivity {
        openSignIn().signIn("1234")
        // After a successful sign-in the tasks screen is the next started activity. The !! fails
        // the test if sign-in did not move on.
        return startNext()!!.also { idle() }
    }

    private fun openTask(): FragmentActivity {
        openTasks()
        // Task 1 is routed to only after openTasks has signed in, so the task screen opens with
        // that session.
        openRoutingWith(app, TaskRouting(TaskId("1")))
        return startNext()!!.also { idle() }
    }

    /**
     * Collects the texts under the activity's own window. Dialogs have windows of their own and
     * are read separately.
     */
    private fun FragmentActivity.shown() = texts(window.decorView)

    /**
     * The cast expects a framework AlertDialog. The path test reads an appcompat AlertDialog
     * through ShadowDialog instead.
     */
    private fun latestDialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    @Test
    fun signInOpensTheTasksAndThenRefusesAnotherPassword() {
        // the demo auth registers a user's first password
        val tasks = openTasks()
        assertTrue(tasks.supportFragmentManager.fragments.any { it is TasksFragment })

        val again = openSignIn()
        // A second sign-in for the same username with a different password must be refused with
        // the wrong-credential message.
        again.signIn("4321")
        assertEquals(app.getString(R.string.tasks_login_wrong_credential_message),
            again.findViewById<TextView>(R.id.signin_wrongText)!!.text.toString())
    }

    @Test
    fun aCustomStatusFilterNarrowsTheListAndThePredefinedAllRestoresIt() {
        val tasks = openTasks()
        tasks.findViewById<TextView>(R.id.tasks_filterButton)!!.performClick()
        // The filter dialog is given a second to appear before latestDialog reads it.
        idle(1000)
        // only the done status: neither demo task is done
        var dialog = latestDialog()
        // Each status checkbox is found by its label within the dialog's window, and each click
        // toggles it.
        listOf("בוצע", "בהמתנה").forEach { status ->
            find(dialog.window!!.decorView) { it is CheckBox && it.text == status }!!.performClick()
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The whole text dump is the failure message, so a failing run shows what the list
        // actually held.
        assertTrue(tasks.shown().toString(), tasks.shown().contains(app.getString(R.string.tasks_tasks_message_no_tasks)))
        assertFalse(tasks.shown().contains("לשים פרח"))

        tasks.findViewById<TextView>(R.id.tasks_filterButton)!!.performClick()
        idle(1000)
        dialog = latestDialog()
        // The predefined all option resets the filter, so both demo tasks must show again after
        // confirming.
        dialog.findViewById<TextView>(R.id.tasks_filter_predef_all)!!.performClick()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(tasks.shown().toString(), tasks.shown().containsAll(listOf("לשים פרח", "לשים נר")))
    }

    @Test
    fun choosingAPathKeepsOnlyTheTasksUnderIt() {
        val tasks = openTasks()
        // Each item of the path view opens a list dialog for choosing at that level.
        val path = tasks.findViewById<RecyclerView>(R.id.tasks_pathView)!!
        // the path starts as "all"; pick the block, then its plot 4
        listOf(1, 1).forEachIndexed { level, item ->
            path.findViewHolderForAdapterPosition(level)!!.itemView.performClick()
            (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, item, 0)
            // forEachIndexed gives the level as the adapter position to click and the value as the
            // list position to pick. performItemClick with a null view and id 0 still fires the
            // list's click listener for that position.
            idle()
        }
        // Only the task titled לשים נר lies under the chosen plot, so לשים פרח must be gone from
        // the list.
        val shown = tasks.shown()
        assertTrue(shown.toString(), shown.contains("לשים נר") && !shown.contains("לשים פרח"))
    }

    @Test
    fun anEditedCommentIsStoredAndShown() {
        val task = openTask()
        task.findViewById<Button>(R.id.task_comments_button)!!.performClick()
        idle(500)
        val dialog = latestDialog()
        // The same Hebrew text must appear in the task's comment view once the dialog is
        // confirmed.
        dialog.findViewById<EditText>(R.id.editComment_text)!!.setText("הונח פרח")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("הונח פרח", task.findViewById<TextView>(R.id.task_comments_text)!!.text.toString())
    }

    @Test
    fun aTakenLocationIsStoredOnTheTask() {
        val task = openTask()
        task.findViewById<Button>(R.id.task_locationUpdate_button)!!.performClick()
        idle(500)
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The stored location is expected to read as (0.0, 0.0) at the start of the location text.
        assertTrue(task.findViewById<TextView>(R.id.task_locationUpdate_text)!!.text.startsWith("(0.0, 0.0)"))
    }

    @Test
    fun aChosenPhotoGoesThroughTheFileProviderAndIsAttached() {
        // The camera permission is granted before the tap that starts the photo chooser.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val task = openTask()
        task.findViewById<Button>(R.id.task_photoUpdate_button)!!.performClick()
        idle(500)
        val chooser = shadowOf(task).nextStartedActivityForResult
        // The chooser wraps the picker intent in EXTRA_INTENT. Its EXTRA_OUTPUT must be the
        // FileProvider content URI for taskTakenPhoto.jpg.
        val picker = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Uri.parse("content://il.co.jaldaza.cemeterynavigation.fileprovider/files/taskTakenPhoto.jpg"),
            picker.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT))

        // The result carries a picked media URI in its data rather than writing the camera output
        // file.
        shadowOf(task).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(pickedPhoto()))
        // Eight seconds of idling lets the picked image be read and attached before the status
        // text is checked.
        idle(8000)
        assertEquals(app.getString(R.string.tasks_task_form_photo_available),
            task.findViewById<TextView>(R.id.task_photoUpdate_text)!!.text.toString())
    }

    @Test
    fun aPhotoPickedAfterThePhotoDialogIsRecreatedIsAttached() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        openTask().findViewById<Button>(R.id.task_photoUpdate_button)!!.performClick()
        idle(500)
        (app as Application).topActivity!!.recreate()
        // recreate replaces the activity, and the photo dialog fragment comes back from saved
        // state. The result is then delivered to that restored fragment, which must still attach
        // the photo.
        idle(500)
        // The task activity is fetched again because recreate replaced the instance that openTask
        // returned.
        val task = app.topActivity as FragmentActivity
        task.fragment<TaskFragment>().childFragmentManager.fragments.filterIsInstance<TakePhotoDialogFragment>().single()
            .onActivityResult(599, Activity.RESULT_OK, Intent().setData(pickedPhoto()))
        idle(8000)
        assertEquals(app.getString(R.string.tasks_task_form_photo_available),
            task.findViewById<TextView>(R.id.task_photoUpdate_text)!!.text.toString())
    }

    private fun pickedPhoto(): Uri {
        // A real JPEG is registered at a media URI in the shadow content resolver, so opening that
        // URI yields decodable image bytes.
        val picked = Uri.parse("content://media/external/images/media/7")
        val jpeg = ByteArrayOutputStream().also {
            // The image is a 40×30 ARGB bitmap compressed to JPEG at quality 80.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it)
        }.toByteArray()
        shadowOf(app.contentResolver).registerInputStream(picked, ByteArrayInputStream(jpeg))
        return picked
    }

    companion object {
        @JvmField @ClassRule val demo = DemoData("Manual")
    }
}
