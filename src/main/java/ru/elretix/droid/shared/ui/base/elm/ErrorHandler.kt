/*
 * Checks the failure's type in a fixed order: the two app error types first, then HttpException,
 * then IOException. A null or blank message at any step falls back to UNKNOWN_ERROR.
 */
package ru.elretix.droid.shared.ui.base.elm

import com.google.gson.Gson
import java.io.IOException
import retrofit2.HttpException
import ru.elretix.droid.shared.entity.DefaultThrowable
import ru.elretix.droid.shared.entity.ErrorRemoteEntity
import ru.elretix.droid.shared.network.entity.DefaultResponse

/**
 * Turns a failure into the text shown to the user: the server's message where the failure or the
 * error body carries one, otherwise a generic text.
 */
class ErrorHandler(private val gson: Gson) {

    fun proceed(throwable: Throwable): String = when (throwable) {
        is DefaultThrowable -> throwable.errorMessage.orDefault()
        is ErrorRemoteEntity -> throwable.message.orDefault()
        is HttpException -> runCatching {
            // A missing body, or one without a message, gives null here. runCatching also turns a
            // read or parse failure into null, so the generic text is shown.
            gson.fromJson(throwable.response()?.errorBody()?.string(), DefaultResponse::class.java)?.message
        }.getOrNull().orDefault()
        is IOException -> NO_CONNECTION
        else -> UNKNOWN_ERROR
    }

    private fun String?.orDefault() = if (isNullOrBlank()) UNKNOWN_ERROR else this

    companion object {
        const val UNKNOWN_ERROR = "Неизвестная ошибка"
        const val NO_CONNECTION = "Нет соединения"
    }
}
