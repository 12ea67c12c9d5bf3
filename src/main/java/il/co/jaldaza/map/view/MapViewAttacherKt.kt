/*
 * Helpers that turn a public map model into its internal form and copy map settings into camera
 * settings.
 */
@file:JvmName("MapViewAttacherKt")

package il.co.jaldaza.map.view

import il.co.jaldaza.map.CameraAnimator
import il.co.jaldaza.map.MapModel
import il.co.jaldaza.map.MapSettings
import il.co.jaldaza.map.model.InternalMapModel

/**
 * Casts only; throws RuntimeException for any other MapModel implementation.
 */
internal fun MapModel.toInternal() = this as? InternalMapModel ?: throw RuntimeException("Cannot get InternalMapModel from $this.")

fun MapSettings.toCameraSettings() =
        CameraAnimator.CameraSettings(mapProjection, minScale, maxScale, mapBounds, defaultMapPoint, defaultScale)
