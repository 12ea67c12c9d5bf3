/*
 * Hosts a MainFragment in the root container and steers it from later intents. The fragment is
 * added once, on first creation, and afterwards restored by the fragment manager; each new
 * intent's section and employees-feature extras are applied to that same fragment.
 */
package il.co.jaldaza.cemeterynavigation.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.routing.MainRouting
import il.co.jaldaza.cemeterynavigation.ui.DrawerActivity
import il.co.jaldaza.cemeterynavigation.ui.screens.main.MainFragment

class MainActivity : DrawerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_wrapper)
        // With saved state the fragment manager has already restored the fragment, so adding again
        // would put a second one in the root.
        if (savedInstanceState == null) {
            onFirstCreate()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        val section = intent.getSerializableExtra(EXTRA_SECTION) as MainRouting.Section?
        val featureEmployees = intent.getSerializableExtra(EXTRA_FEATURE_EMPLOYEES) as Boolean?
        if (section != null) {
            getMainFragment().setSection(section)
        }
        // Compared with true so that a missing extra (null) and false both leave the feature as it
        // is; an intent can switch it on but never off.
        if (featureEmployees == true) {
            getMainFragment().enableFeatureEmployees()
        }
    }

    /**
     * Requires the root container to hold a MainFragment; the non-null cast throws otherwise.
     */
    private fun getMainFragment() = supportFragmentManager.findFragmentById(R.id.root) as MainFragment

    private fun onFirstCreate() {
        supportFragmentManager
            .beginTransaction()
            .add(R.id.root, createFragment())
            .addToBackStack(null)
            .commit()
    }

    private fun createFragment(): MainFragment {
        val fragment = MainFragment()
        return fragment
    }

    companion object {
        private const val EXTRA_SECTION = "extra_section"
        private const val EXTRA_FEATURE_EMPLOYEES = "extra_enableFeatureEmployees"

        fun newIntent(context: Context, section: MainRouting.Section?): Intent {
            return newIntent(context, MainRouting(section))
        }
        fun newIntent(context: Context, routing: MainRouting): Intent {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(EXTRA_SECTION, routing.section)
            intent.putExtra(EXTRA_FEATURE_EMPLOYEES, routing.enableFeatureEmployees)
            return intent
        }
    }
}
