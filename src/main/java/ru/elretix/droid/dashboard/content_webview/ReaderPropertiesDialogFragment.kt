/*
 * A dialog for the reader's settings: dark mode, scrolling, font and font size. It fills its views
 * from the readerProperties stored in Prefs. Each user change then writes a modified copy of those
 * properties back to Prefs. For every change except scrolling, it also tells a
 * ChangePropertiesListener found through parents(). Views are filled before listeners are
 * attached, so showing the stored values does not count as a change.
 */
package ru.elretix.droid.dashboard.content_webview

import android.view.View
import android.os.Bundle
import android.widget.PopupMenu

import org.koin.android.ext.android.inject

import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.LayoutReaderPropertiesBinding
import ru.elretix.droid.shared.entity.DarkMode
import ru.elretix.droid.shared.entity.Font
import ru.elretix.droid.shared.entity.FontSize
import ru.elretix.droid.shared.entity.getNext
import ru.elretix.droid.shared.entity.getPrevious
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.ui.base.fragments.BaseDialogFragment
import ru.elretix.droid.shared.utils.parents
import ru.elretix.droid.shared.utils.delegates.viewBinding

class ReaderPropertiesDialogFragment : BaseDialogFragment(R.layout.layout_reader_properties) {

    // Looked up among the parent fragments, falling back to the activity
    private val listener: ChangePropertiesListener by parents()
    private val prefs: Prefs by inject()

    private val viewBinding: LayoutReaderPropertiesBinding by viewBinding(LayoutReaderPropertiesBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before initListeners: setting isChecked here would otherwise fire the change
        // listeners, rewriting prefs and notifying the listener with unchanged values.
        initViews()
        initListeners()
    }

    private fun initListeners() {
        viewBinding.run {
            // Dark mode notifies the listener first, then stores the choice as DarkMode.ON or
            // DarkMode.OFF.
            switchDarkmode.setOnCheckedChangeListener { _, isChecked ->
                listener.switchDarkMode(isChecked)
                prefs.readerProperties = prefs.readerProperties.copy(
                    darkmode = if (isChecked) DarkMode.ON else DarkMode.OFF
                )
            }

            // Scrolling is only persisted; ChangePropertiesListener has no callback for it.
            switchScroll.setOnCheckedChangeListener { _, isChecked ->
                prefs.readerProperties = prefs.readerProperties.copy(scroll = isChecked)
            }

            btnClose.setOnClickListener { dismiss() }

            tvBigger.setOnClickListener { setBiggerFont() }

            tvSmaller.setOnClickListener { setSmallerFont() }

            etFont.setOnClickListener { showFontsPopup() }
        }
    }

    private fun showFontsPopup() {
        val menu = PopupMenu(requireContext(), viewBinding.etFont)
        // Menu items carry only the font title, so the click handler below maps them back to a
        // Font by title.
        Font.values().forEach { menu.menu.add(it.title) }

        menu.setOnMenuItemClickListener { menuItem ->
            val selectedFontTitle = menuItem.title
            // The first Font whose title equals the clicked title wins; if none matches, nothing
            // is stored or shown.
            Font.values().firstOrNull { it.title == selectedFontTitle }
                ?.let {
                    prefs.readerProperties = prefs.readerProperties.copy(font = it)
                    listener.switchFont(it)
                    viewBinding.etFont.setText(it.title)
                }

            // Returning true marks the click as handled, even when no font matched.
            true
        }

        menu.show()
    }

    private fun setSmallerFont() {
        val properties = prefs.readerProperties
        // Each step reads the current stored size, so repeated taps move one FontSize per tap; the
        // new size is saved before the listener hears of it.
        val smallerFont = properties.fontSize.getPrevious()
        prefs.readerProperties = properties.copy(fontSize = smallerFont)
        listener.switchFontSize(smallerFont)
    }

    private fun setBiggerFont() {
        val properties = prefs.readerProperties
        val biggerFont = properties.fontSize.getNext()
        prefs.readerProperties = properties.copy(fontSize = biggerFont)
        listener.switchFontSize(biggerFont)
    }

    private fun initViews() {
        val readerProperties = prefs.readerProperties
        viewBinding.run {
            switchScroll.isChecked = readerProperties.scroll
            switchDarkmode.isChecked = readerProperties.darkmode == DarkMode.ON
            etFont.setText(readerProperties.font.title)
        }
    }

    /**
     * Implemented by a parent fragment or the activity; each method is called after the matching
     * user change in this dialog.
     */
    interface ChangePropertiesListener {
        fun switchDarkMode(isEnabled: Boolean)
        fun switchFont(font: Font)
        fun switchFontSize(fontSize: FontSize)
    }
}
