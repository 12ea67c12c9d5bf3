/*
 * Turns an image file into JPEG bytes ready for upload. It decodes the file, rotates it to match
 * its EXIF orientation, and scales it down so neither side exceeds 1000 px. It then encodes the
 * result at quality 80. The JvmName fixes the facade class name that Java callers see.
 */
@file:JvmName("TakePhotoDialogFragmentKt")

package il.co.jaldaza.cemeterynavigation.ui.screenstasks.task

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface

import java.io.ByteArrayOutputStream
import java.io.File

fun compressBitmapNew(file: File) : ByteArray {
    val bitmap = BitmapFactory.decodeFile(file.absolutePath)
    val ei = ExifInterface(file.absolutePath)
    val orientation = ei.getAttributeInt(
        ExifInterface.TAG_ORIENTATION,
        ExifInterface.ORIENTATION_UNDEFINED
    )
    // Only the three pure rotations are mapped. Flips, transposes and undefined orientation get 0
    // degrees, so the pixels are left as decoded.
    val rotationAngle = when (orientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90
        ExifInterface.ORIENTATION_ROTATE_180 -> 180
        ExifInterface.ORIENTATION_ROTATE_270 -> 270
        else -> 0
    }
    val matrix = Matrix()

    matrix.postRotate(rotationAngle.toFloat())

    // The filter flag smooths the rotation. For 90 or 270 degrees the output's width and height
    // are swapped, and the scaling below works on those swapped sides.
    val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

    return compressBitmap(rotatedBitmap,1000,80)
}

private fun compressBitmap(bitmap: Bitmap, maxSize: Int, quality: Int) : ByteArray {
    // The factor is the smaller of the two side ratios, capped at 1.0 so images are never
    // enlarged. For example, 4000x3000 gives min(0.25, 0.333, 1.0) = 0.25, so the result is
    // 1000x750, while 800x600 stays at its own size.
    val multiplier = minOf((maxSize.toDouble() / bitmap.width),
        (maxSize.toDouble() / bitmap.height), 1.0)
    val scaled = Bitmap.createScaledBitmap(
        bitmap,
        (bitmap.width * multiplier).toInt(),
        (bitmap.height * multiplier).toInt(),
        true
    )
    val stream = ByteArrayOutputStream()
    scaled.compress(Bitmap.CompressFormat.JPEG, quality, stream)
    val byteArray = stream.toByteArray()
    return byteArray
}

private fun compressBitmap(file: File, maxSize: Int, quality: Int) : ByteArray {
    val bitmap = file.inputStream().use {
        BitmapFactory.decodeStream(it)
    }
    return compressBitmap(bitmap,maxSize,quality)
}
