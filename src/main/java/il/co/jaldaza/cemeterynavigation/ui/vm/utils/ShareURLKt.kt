/*
 * Defines the share URL prefix and host, plus an AppURL extension that reads its encoded path
 * through ktor's URLBuilder.
 */
@file:JvmName("ShareURLKt")

package il.co.jaldaza.cemeterynavigation.ui.vm.utils

import il.co.jaldaza.navigation.data.AppURL
import io.ktor.http.URLBuilder

internal const val shareUrlPrefix = "https://share.example/"
private const val shareUrlHost = "share.example"

internal val AppURL.path: String get() =
    URLBuilder(toString()).encodedPath
