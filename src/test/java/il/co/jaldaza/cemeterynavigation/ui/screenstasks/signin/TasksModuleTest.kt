package il.co.jaldaza.cemeterynavigation.ui.screenstasks.signin

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.tasksRouting.SignInRouting
import il.co.jaldaza.cemeterynavigation.services.tasksRouting.TasksRouting
import il.co.jaldaza.cemeterynavigation.ui.activities.SimpleFWA
import il.co.jaldaza.cemeterynavigation.ui.openRoutingWith
import il.co.jaldaza.cemeterynavigation.ui.screenstasks.tasks.TasksFragment
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TasksModuleTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    private fun SimpleFWA.signIn(password: String) {
        findViewById<EditText>(R.id.signin_username)!!.setText("dana")
        findViewById<EditText>(R.id.signin_password)!!.setText(password)
        findViewById<Button>(R.id.signin_connectButton)!!.performClick()
        idle()
    }

    private fun openSignIn(): SimpleFWA {
        openRoutingWith(app, SignInRouting(TasksRouting()))
        return Robolectric.buildActivity(SimpleFWA::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test
    fun signInOpensTheTasksAndThenRefusesAnotherPassword() {
        // the demo auth registers a user's first password
        openSignIn().signIn("1234")
        val tasks = Robolectric.buildActivity(SimpleFWA::class.java, shadowOf(app).nextStartedActivity).setup().get()
        idle()
        assertTrue(tasks.supportFragmentManager.fragments.any { it is TasksFragment })

        val again = openSignIn()
        again.signIn("4321")
        assertEquals(app.getString(R.string.tasks_login_wrong_credential_message),
            again.findViewById<TextView>(R.id.signin_wrongText)!!.text.toString())
    }

    companion object {
        @BeforeClass @JvmStatic fun demo() { System.setProperty("demo", "true") }
        @AfterClass @JvmStatic fun clear() { System.clearProperty("demo") }
    }
}
