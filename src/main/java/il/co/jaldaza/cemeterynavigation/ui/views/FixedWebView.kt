package il.co.jaldaza.cemeterynavigation.ui.views

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.webkit.WebView

// The web view is created on a context with a fresh default configuration
class FixedWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0, defStyleRes: Int = 0
) :
    WebView(context.createConfigurationContext(Configuration()), attrs, defStyleAttr, defStyleRes)
