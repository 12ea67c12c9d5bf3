/*
 * Holds a file-private reference to the platform drawableTint attribute id.
 */
@file:JvmName("TextViewCompatTintKt")

package il.co.jaldaza.cemeterynavigation.ui.views

private val drawableTintAttr = android.R.attr.drawableTint
