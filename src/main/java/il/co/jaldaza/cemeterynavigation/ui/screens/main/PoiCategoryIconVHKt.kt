/*
 * Supplies a creator for the separator row between category icons; the unchecked cast to Any lets
 * it be used wherever a creator of any item type is expected.
 */
@file:JvmName("PoiCategoryIconVHKt")

package il.co.jaldaza.cemeterynavigation.ui.screens.main

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator

@Suppress("UNCHECKED_CAST")
fun PoiCategorySeparatorVHCreator(): ViewComponentCreator<Any> =
    layoutComponentCreator(R.layout.view_cateogry_list_separator) as ViewComponentCreator<Any>
