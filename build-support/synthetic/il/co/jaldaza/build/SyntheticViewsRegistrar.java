/*
 * Enables the synthetic view extensions by calling registerViewExtensions of the Android
 * extensions registrar directly, bypassing that registrar's own entry point. The experimental
 * option is read from the configuration and passed along.
 */
package il.co.jaldaza.build;

import com.intellij.mock.MockProject;
import org.jetbrains.kotlin.android.synthetic.AndroidComponentRegistrar;
import org.jetbrains.kotlin.android.synthetic.AndroidConfigurationKeys;
import org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar;
import org.jetbrains.kotlin.config.CompilerConfiguration;

/**
 * Build tool: registers the synthetic view properties (kotlinx.android.synthetic) of the
 * kotlin-android-extensions compiler plugin, as its own registrar does, without the report
 * that the plugin is no longer supported (which stops every 1.9 compile).
 */
public class SyntheticViewsRegistrar implements ComponentRegistrar {
    @Override
    public void registerProjectComponents(MockProject project, CompilerConfiguration configuration) {
        // Only the exact string "true" enables experimental mode; a missing option gives null and
        // so false.
        boolean experimental = "true".equals(configuration.get(AndroidConfigurationKeys.INSTANCE.getEXPERIMENTAL()));
        AndroidComponentRegistrar.Companion.registerViewExtensions(configuration, experimental, project);
    }

    @Override
    public boolean getSupportsK2() {
        // Declares no support for the K2 compiler.
        return false;
    }
}
