/*
 * Gives NavMapSetter a short laf alias for locationAndFollowing, callable from Java through
 * NavMapSetterKt.
 */
@file:JvmName("NavMapSetterKt")

package il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap

val NavMapSetter.laf get() = locationAndFollowing
