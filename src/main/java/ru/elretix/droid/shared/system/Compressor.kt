/*
 * Turns an image at a content Uri into a JPEG file in app storage. The stream goes through the
 * compressor with a rotation step, is decoded to a Bitmap, and is written out by
 * convertToFileWithName.
 */
package ru.elretix.droid.shared.system

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.airatlovesmusic.kompressor.ImageCompressor
import com.airatlovesmusic.kompressor.steps.rotationCompression
import java.io.File

class Compressor(
    private val context: Context
) {

    private val imageCompressor = ImageCompressor()

    fun compressAndGetFile(uri: Uri): File {
        // Two separate streams are opened, one for the image and one for the rotation step; a null
        // stream throws.
        val compressedBytes =
            imageCompressor.compress(
                context.contentResolver.openInputStream(uri)!!,
                Bitmap.CompressFormat.JPEG,
                100,
                rotationCompression(context.contentResolver.openInputStream(uri)!!)
            )
        val bitmap = BitmapFactory.decodeStream(compressedBytes)
        // The millisecond timestamp replaces the default name, so this file gets no .jpg
        // extension.
        return bitmap.convertToFileWithName(
            context,
            fileName = System.currentTimeMillis().toString()
        )
    }
}
