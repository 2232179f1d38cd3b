// Stand-in for Kompressor (com.airatlovesmusic.kompressor), which the Maven registry does not
// serve: ImageCompressor.compress as Compressor.kt calls it, decoding with BitmapFactory, applying
// the given steps and re-encoding with Bitmap.compress.
package com.airatlovesmusic.kompressor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * One change made to the decoded image before it is encoded again.
 */
fun interface CompressionStep {
    fun apply(bitmap: Bitmap): Bitmap
}

class ImageCompressor {

    /**
     * Decodes [input] (closing it), applies [steps] in order and encodes the result in [format] at
     * [quality] (0-100). Returns the encoded bytes as a stream.
     *
     * @throws IOException if [input] is not a decodable image.
     */
    fun compress(
        input: InputStream,
        format: Bitmap.CompressFormat,
        quality: Int,
        vararg steps: CompressionStep
    ): InputStream {
        val decoded = input.use { BitmapFactory.decodeStream(it) }
            ?: throw IOException("The stream holds no decodable image")
        val bitmap = steps.fold(decoded) { current, step -> step.apply(current) }
        val out = ByteArrayOutputStream()
        bitmap.compress(format, quality, out)
        return ByteArrayInputStream(out.toByteArray())
    }
}
