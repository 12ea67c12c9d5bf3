/*
 * Two top-level values, an authority string and a request code, exposed under the JVM class name
 * AppConstantKt.
 */
@file:JvmName("AppConstantKt")

package il.co.jaldaza.cemeterynavigation.ui

val AUTHORITY_FILE_PROVIDER = "il.co.jaldaza.cemeterynavigation.fileprovider"
val REQUEST_CODE_IMAGE_CAPTURE = 12001
