// Stand-in for androidx.viewbinding.ViewBinding (androidx.databinding:viewbinding, which no registry
// serves here). Not called by the app: the balloon library (com.github.skydoves:balloon 1.3.4) needs it
// at run time, as its generated bindings (com.skydoves.balloon.databinding.*Binding) implement it.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {

    @NonNull
    View getRoot();
}
