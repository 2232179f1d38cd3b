/*
 * Koin module whose factory builds a new SurveyFeature on each injection, wired with the surveys
 * repository and error handler.
 */
package ru.elretix.droid.dashboard.survey

import org.koin.dsl.module

val surveyModule = module {
    scope<SurveyDialogFragment> {
    }

    factory {
        SurveyFeature(
            surveysRepository = get(),
            errorHandler = get(),
        )
    }
}
