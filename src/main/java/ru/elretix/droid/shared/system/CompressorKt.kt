/*
 * Writes a Bitmap as a JPEG at quality 100 into the app's files directory and returns that File.
 * By default the name is a random UUID plus .jpg.
 */
@file:JvmName("CompressorKt")

package ru.elretix.droid.shared.system

import android.content.Context
import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

private const val IMAGE_QUALITY = 100

fun Bitmap.convertToFileWithName(
    context: Context, fileName: String = "${UUID.randomUUID()}.jpg"
): File {
    // If a file with this name already exists, createNewFile leaves it in place, and the stream
    // below overwrites its contents.
    val destinationFile = File(context.filesDir, fileName).apply { createNewFile() }
    val bytes = ByteArrayOutputStream()
    compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, bytes)
    FileOutputStream(destinationFile).apply {
        write(bytes.toByteArray())
        flush()
        close()
    }
    return destinationFile
}
