package il.co.jaldaza.cemeterynavigation.ui

import java.net.URL

internal data class UrlImageSource(val url: URL) : ImageSource()
