/*
 * Top-level constant, exposed to Java through the fixed class name ClickDataKt.
 */
@file:JvmName("ClickDataKt")

package il.co.jaldaza.map.view

const val FrameCountDefault = -1
