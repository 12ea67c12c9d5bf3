package il.co.jaldaza.cemeterynavigation.ui.vm.utils

import il.co.jaldaza.navigation.data.AppURL

data class TextForShare(
    val subject: String,
    val content: String,
    val url: AppURL,
    val chooserTitle: String,
)
