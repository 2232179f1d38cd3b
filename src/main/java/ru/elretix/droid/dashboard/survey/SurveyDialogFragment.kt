/*
 * Shows a survey dialog that lists answer options and sends the chosen answers through
 * SurveyFeature. Taps on items and on the send button become messages to the feature. The
 * feature's State drives the loading, error, title and list views, and its News shows messages and
 * closes the dialog once answers are sent. Opening the dialog and pressing "remind later" both
 * write Prefs.surveyLastShowedTimestamp, and the second writes a time in the future.
 */
package ru.elretix.droid.dashboard.survey

import android.os.Bundle
import android.view.View

import androidx.core.view.isVisible

import com.rerekt.rekukler.MultiBindingAdapter
import com.rerekt.rekukler.dsl.configure

import java.util.concurrent.TimeUnit

import kotlin.LazyThreadSafetyMode

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel

import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.LayoutSurveyBinding
import ru.elretix.droid.shared.entity.Survey
import ru.elretix.droid.shared.list_delegates.surveyItem
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.ui.base.fragments.ElmDialogFragment
import ru.elretix.droid.shared.utils.delegates.viewBinding

class SurveyDialogFragment : ElmDialogFragment<SurveyFeature.State, SurveyFeature.News>(
    R.layout.layout_survey
) {

    /**
     * Created on first use under a lock, so the adapter's click lambda, which runs later, gets the
     * same feature instance as rendering does.
     */
    override val viewModelFeature: SurveyFeature by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getViewModel(null, SurveyFeature::class, null)
    }
    private val prefs by inject<Prefs>()
    private val viewBinding by viewBinding(LayoutSurveyBinding::bind)

    private val itemsAdapter = MultiBindingAdapter(
        surveyItem {
            // Each tapped item is passed to the feature as is, and the selected state comes back
            // in state.items.
            viewModelFeature.accept(SurveyFeature.Msg.SelectItem(it))
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Stored once when the fragment is created, before any view exists, whether or not answers
        // are later sent.
        prefs.surveyLastShowedTimestamp = System.currentTimeMillis()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setOnClickListeners()
        initRecycler()
    }

    private fun initRecycler() {
        viewBinding.rvAnswers.apply {
            configure(itemsAdapter)
            // With animations off, calling setItems after each selection redraws rows in place.
            itemAnimator = null
        }
    }

    private fun setOnClickListeners() {
        viewBinding.btnSend.setOnClickListener {
            viewModelFeature.accept(SurveyFeature.Msg.SendAnswers)
        }
        viewBinding.btnRemindLater.setOnClickListener {
            // Writes now plus 7 days (604,800,000 ms) and not the current time as onCreate does,
            // then closes without sending.
            prefs.surveyLastShowedTimestamp = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7)
            dismiss()
        }
    }

    override fun renderState(state: SurveyFeature.State) {
        viewBinding.run {
            // Sending is blocked while a request is in progress, so the user cannot send twice.
            btnSend.isEnabled = !state.isLoading
            stateError.isVisible = state.isErrorVisible
            viewLoading.isVisible = state.isLoading
            // When survey is null, the title and description keep what they last showed.
            state.survey?.let(::renderSurvey)
            itemsAdapter.setItems(state.items)
        }
    }

    private fun renderSurvey(survey: Survey) {
        viewBinding.run {
            tvTitle.text = survey.title
            tvDescription.text = survey.description
        }
    }

    override fun handleNews(news: SurveyFeature.News) {
        when (news) {
            is SurveyFeature.News.Failure -> showMessage(news.message)
            is SurveyFeature.News.AnswersSent -> {
                // The thank-you message is shown before dismiss, while the fragment is still
                // attached and can read the string resource.
                showMessage(getString(R.string.answers_sent_thanks))
                dismiss()
            }
        }
    }
}
