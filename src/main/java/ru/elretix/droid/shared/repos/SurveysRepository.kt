/*
 * Loads the first survey from the API client and posts answers back as a JSON array, one object
 * per item holding its id and, for Extended items only, its extended text. Once sending has
 * finished, a flag in prefs is set.
 */
package ru.elretix.droid.shared.repos

import org.json.JSONArray
import org.json.JSONObject
import ru.elretix.droid.shared.entity.Survey
import ru.elretix.droid.shared.entity.SurveyItem
import ru.elretix.droid.shared.entity.SurveyItemType
import ru.elretix.droid.shared.network.MainApiClient
import ru.elretix.droid.shared.system.storage.Prefs

class SurveysRepository(
    private val apiClient: MainApiClient,
    private val prefs: Prefs
) {

    suspend fun getSurvey(): Survey {
        // Throws if objects is null or the list is empty.
        return apiClient.getSurveys().objects!!.first()
    }

    suspend fun sendAnswers(surveyId: Int, items: List<SurveyItem>) {
        val arr = JSONArray()
        items.forEach {
            arr.put(JSONObject().apply {
                put("id", it.id)
                if (it.type == SurveyItemType.Extended) {
                    put("extendedData", it.extendedText)
                }
            })
        }
        apiClient.sendSurvey(surveyId, arr)
        // Reached only if sendSurvey returns without throwing, so a failed send leaves the flag
        // unchanged.
        prefs.isSurveySent = true
    }
}
