/*
 * Declares a private prefix string for base64 data URIs.
 */
@file:JvmName("ByteArraySerializerKt")

package il.co.jaldaza.cemeterynavigation.ui

private const val DATA_BASE64_PREFIX = "data:;base64,"
