package il.co.jaldaza.cemeterynavigation.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

import com.google.firebase.analytics.FirebaseAnalytics

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.BaseActivity

/**
 * A simple activity that creates or reuses a single fragment for the lifetime of the activity.
 *
 * Note that when the activity is relaunched, possibly from a new intent and extras, the fragment is reused as is and extras are not transmitted.
 *
 * If you need to edit the fragment with a new intent, get the fragment using [getWrappedFragment] and modify it directly.
 */
abstract class BaseFragmentWrapperActivity : BaseActivity() {

    private lateinit var analytics: FirebaseAnalytics

    private lateinit var fragmentClass: Class<out Fragment>
    private var fragmentArguments: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Configure content view.
        setContentView(getContentViewId())

        analytics = FirebaseAnalytics.getInstance(this)

        // Get the fragment class and arguments.
        val classString = intent?.getStringExtra(EXTRA_FRAGMENT_CLASS_NAME) ?: throw RuntimeException("Intent is missing '${EXTRA_FRAGMENT_CLASS_NAME}' extra.")
        // The class name comes from the intent, so a name that is not a Fragment subclass fails
        // here with an exception at creation.
        fragmentClass = Class.forName(classString).asSubclass(Fragment::class.java)
        fragmentArguments = intent?.getBundleExtra(EXTRA_ARGUMENTS)

        // Create fragment if needed.
        if (savedInstanceState == null) {
            // On recreation the fragment manager restores the fragment, so adding another would
            // stack a duplicate.
            putFragment()
        }
    }

    /**
     * Looks up R.id.root, not getFragmentContainerId(), so an override of the container id is not
     * seen here.
     */
    protected fun getWrappedFragment(): Fragment? = supportFragmentManager.findFragmentById(R.id.root)

    @LayoutRes
    protected open fun getContentViewId(): Int = R.layout.activity_fragment_wrapper
    @IdRes
    protected open fun getFragmentContainerId(): Int = R.id.root

    private fun putFragment() {
        // Needs a public no-argument constructor; only the class and its arguments travel through
        // the intent, never the instance.
        val fragment = fragmentClass.newInstance()
        fragment.arguments = fragmentArguments
        supportFragmentManager
            .beginTransaction()
            .add(R.id.root, fragment)
            .commit()
    }

    /**
     * Final so subclasses route back handling through the wrapped fragment's interfaces.
     */
    final override fun onBackPressed() {
        // Wrapped fragment may change the pressed back
        // In case it does not, finish the activity
        val fragment = getWrappedFragment()

        if (fragment is BackPressHandler) {
            fragment.onBackPressed()
        } else if ((fragment as? BackStackHolder)?.onBackPressed() != true) {
            finish()
        }
    }

    protected companion object {
        private const val EXTRA_FRAGMENT_CLASS_NAME = "fragment"
        private const val EXTRA_ARGUMENTS = "arguments"

        /**
         * The passed fragment is used only for its class name and arguments; any other state on it
         * is lost.
         */
        fun newIntent(clazz: Class<out BaseFragmentWrapperActivity>, context: Context, fragment: Fragment): Intent {
            val intent = Intent(context, clazz)
            intent.putExtra(EXTRA_FRAGMENT_CLASS_NAME, fragment.javaClass.name)
            intent.putExtra(EXTRA_ARGUMENTS, fragment.arguments)
            return intent
        }
    }
}
