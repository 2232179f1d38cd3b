/*
 * Compresses an image chosen by Uri into a file and uploads it as the avatar through the main API,
 * returning the server's DefaultResponse.
 */
package ru.elretix.droid.shared.repos

import android.content.Context
import android.net.Uri

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import ru.elretix.droid.shared.network.MainApiClient
import ru.elretix.droid.shared.network.entity.DefaultResponse
import ru.elretix.droid.shared.system.Compressor

class MediaRepository(
    context: Context,
    private val apiClient: MainApiClient,
) {

    private val compressor = Compressor(context)

    suspend fun uploadAvatarAsync(uri: Uri): DefaultResponse {
        val file = compressor.compressAndGetFile(uri)
        // Sent as the multipart form field "photo" with the compressed file's own name and an
        // image/jpeg content type.
        return apiClient.uploadAvatar(
            MultipartBody.Part.createFormData(
                "photo", file.name, file.asRequestBody("image/jpeg".toMediaTypeOrNull())
            )
        )
    }
}
