package il.co.jaldaza.cemeterynavigation.ui.screenstasks.signin

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.tasksRouting.SignInRouting
import il.co.jaldaza.cemeterynavigation.services.tasksRouting.TasksRouting
import il.co.jaldaza.cemeterynavigation.ui.DemoData
import il.co.jaldaza.cemeterynavigation.ui.activities.SimpleFWA
import il.co.jaldaza.cemeterynavigation.ui.idle
import il.co.jaldaza.cemeterynavigation.ui.openRoutingWith
import il.co.jaldaza.cemeterynavigation.ui.screenstasks.tasks.TasksFragment
import il.co.jaldaza.cemeterynavigation.ui.startNext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TasksModuleTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun SimpleFWA.signIn(password: String) {
        findViewById<EditText>(R.id.signin_username)!!.setText("dana")
        findViewById<EditText>(R.id.signin_password)!!.setText(password)
        findViewById<Button>(R.id.signin_connectButton)!!.performClick()
        idle()
    }

    private fun openSignIn(): SimpleFWA {
        openRoutingWith(app, SignInRouting(TasksRouting()))
        return startNext() as SimpleFWA
    }

    @Test
    fun signInOpensTheTasksAndThenRefusesAnotherPassword() {
        // the demo auth registers a user's first password
        openSignIn().signIn("1234")
        val tasks = startNext()!!
        idle()
        assertTrue(tasks.supportFragmentManager.fragments.any { it is TasksFragment })

        val again = openSignIn()
        again.signIn("4321")
        assertEquals(app.getString(R.string.tasks_login_wrong_credential_message),
            again.findViewById<TextView>(R.id.signin_wrongText)!!.text.toString())
    }

    companion object {
        @JvmField @ClassRule val demo = DemoData()
    }
}
