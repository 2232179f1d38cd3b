// Stand-in for Kompressor (com.airatlovesmusic.kompressor), which the Maven registry does not
// serve: the rotationCompression step, turning the image upright by its EXIF orientation (read
// with androidx.exifinterface).
package com.airatlovesmusic.kompressor.steps

import android.graphics.Bitmap
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import com.airatlovesmusic.kompressor.CompressionStep
import java.io.InputStream

/**
 * Reads the EXIF orientation from [input] (a second stream of the same image; closed here) and
 * returns a step that rotates and mirrors the decoded image upright. An image without EXIF data is
 * left as it is.
 */
fun rotationCompression(input: InputStream): CompressionStep {
    val exif = input.use { ExifInterface(it) }
    val degrees = exif.rotationDegrees
    val flipped = exif.isFlipped
    return CompressionStep { bitmap ->
        if (degrees == 0 && !flipped) {
            bitmap
        } else {
            val matrix = Matrix().apply {
                setRotate(degrees.toFloat())
                if (flipped) postScale(-1f, 1f)
            }
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
    }
}
