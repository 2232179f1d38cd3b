// Stand-in for Readium's EpubNavigatorFragment (org.readium.r2.navigator.epub), written from the
// app's callers: a ViewPager with one WebView per reading-order resource, each loaded from the base
// URL the publication is served at (see org.readium.r2.streamer.server.Server).
package org.readium.r2.navigator.epub

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PointF
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import java.net.URI
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject
import org.readium.r2.navigator.Navigator
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.indexOfFirstWithHref
import org.readium.r2.shared.publication.toLocator

/**
 * Built by the factory of [createFactory]. Starts at the initial locator, or at the start of the
 * reading order. The current locator follows the selected page and its scroll position.
 */
class EpubNavigatorFragment private constructor(
    private val publication: Publication,
    baseUrl: String,
    initialLocator: Locator?,
    private val listener: Listener?
) : Fragment(), Navigator {

    interface Listener {
        /**
         * A single tap at [point] in the page; true when it was handled.
         */
        fun onTap(point: PointF): Boolean = false
    }

    private val baseUrl = baseUrl.removeSuffix("/") + "/"
    private val readingOrder get() = publication.readingOrder

    private val locator = MutableStateFlow(initialLocator ?: locatorAt(0, 0.0))
    override val currentLocator: StateFlow<Locator> get() = locator

    /**
     * Holds a page (a WebView) for each resource of the reading order, by index.
     */
    lateinit var resourcePager: ViewPager
        private set

    /**
     * Reader settings applied to every page, and again when they change: "fontSize" (Int, percent
     * of the default, 100) and "appearance" (Int, 0 default, 1 sepia, 2 night: the text colour;
     * pages are transparent over the pager's background).
     */
    val preferences: SharedPreferences by lazy {
        requireContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    private val pages = HashMap<Int, WebView>()
    private val loaded = HashSet<Int>()
    /** A locator to scroll to once its page has loaded. */
    private var pending: Locator? = null

    private val preferencesListener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
        pages.forEach { (index, page) -> if (index in loaded) applyStyle(page) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        preferences.registerOnSharedPreferenceChangeListener(preferencesListener)
        resourcePager = ViewPager(requireContext())
        resourcePager.adapter = ResourceAdapter()
        resourcePager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                if (locator.value.href != readingOrder[position].href) locator.value = locatorAt(position, 0.0)
            }
        })
        pending = locator.value
        resourcePager.setCurrentItem(readingOrder.indexOfFirstWithHref(locator.value.href) ?: 0, false)
        return resourcePager
    }

    override fun onDestroyView() {
        preferences.unregisterOnSharedPreferenceChangeListener(preferencesListener)
        pages.clear()
        loaded.clear()
        super.onDestroyView()
    }

    override fun go(locator: Locator): Boolean {
        val index = readingOrder.indexOfFirstWithHref(locator.href) ?: return false
        val progression = locator.locations.progression ?: 0.0
        val target = locator.copy(
            href = readingOrder[index].href,
            type = locator.type.ifEmpty { readingOrder[index].type.orEmpty() },
            title = locator.title ?: readingOrder[index].title
        ).copyWithLocations(
            position = index + 1,
            totalProgression = locator.locations.totalProgression ?: ((index + progression) / readingOrder.size)
        )
        this.locator.value = target
        val page = pages[index]
        if (page != null && index in loaded) {
            scrollTo(page, target)
            pending = null
        } else {
            pending = target
        }
        if (view != null) resourcePager.setCurrentItem(index, false)
        return true
    }

    private fun locatorAt(index: Int, progression: Double): Locator {
        val link = readingOrder.getOrNull(index) ?: return Locator(href = "", type = "")
        return link.toLocator().copyWithLocations(
            progression = progression,
            position = index + 1,
            totalProgression = (index + progression) / readingOrder.size
        )
    }

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    private fun createPage(position: Int) = WebView(requireContext()).apply {
        settings.javaScriptEnabled = true
        setBackgroundColor(Color.TRANSPARENT)
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                loaded.add(position)
                applyStyle(view)
                pending?.takeIf { it.href == readingOrder[position].href }?.let {
                    scrollTo(view, it)
                    pending = null
                }
            }
        }
        val taps = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean = listener?.onTap(PointF(e.x, e.y)) ?: false
        })
        setOnTouchListener { _, event -> taps.onTouchEvent(event); false }
        // Progression comes only from vertical scrolling, in hundredths, unlike Readium's
        // navigator, which lays reflowable resources out in paginated columns unless scroll mode
        // is set.
        setOnScrollChangeListener { _, _, scrollY, _, _ ->
            val range = contentHeight * resources.displayMetrics.density - height
            if (resourcePager.currentItem == position && range > 0) {
                locator.value = locatorAt(position, (scrollY / range * 100).roundToInt().coerceIn(0, 100) / 100.0)
            }
        }
        loadUrl(baseUrl + URI(null, null, readingOrder[position].href, null).rawPath.removePrefix("/"))
    }

    private fun applyStyle(page: WebView) {
        val fontSize = preferences.getInt(PREF_FONT_SIZE, 100)
        val color = TEXT_COLORS.getOrElse(preferences.getInt(PREF_APPEARANCE, 0)) { TEXT_COLORS[0] }
        // Font size and colour go on as inline styles of the root element, unlike Readium's
        // navigator, which applies these settings through its injected ReadiumCSS and also sets
        // the page background for sepia and night.
        page.evaluateJavascript(
            "document.documentElement.style.fontSize='$fontSize%';" +
                    "document.documentElement.style.color='$color';" +
                    "document.body.style.background='transparent';",
            null
        )
    }

    private fun scrollTo(page: WebView, target: Locator) {
        val fragment = target.locations.fragments.firstOrNull()
        page.evaluateJavascript(
            if (fragment != null) {
                "var e = document.getElementById(${JSONObject.quote(fragment)}); if (e) e.scrollIntoView();"
            } else {
                "window.scrollTo(0, (document.documentElement.scrollHeight - window.innerHeight) * " +
                        "${target.locations.progression ?: 0.0});"
            },
            null
        )
    }

    private inner class ResourceAdapter : PagerAdapter() {
        override fun getCount(): Int = readingOrder.size

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any =
            createPage(position).also {
                pages[position] = it
                container.addView(it)
            }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
            pages.remove(position)
            loaded.remove(position)
            (obj as WebView).destroy()
        }
    }

    companion object {
        private const val PREFERENCES_NAME = "org.readium.r2.settings"
        private const val PREF_FONT_SIZE = "fontSize"
        private const val PREF_APPEARANCE = "appearance"
        private val TEXT_COLORS = listOf("#000000", "#121212", "#FEFEFE")

        /**
         * A factory building the navigator for [publication], whose resources are served at
         * [baseUrl]; other fragment classes are built as usual.
         */
        fun createFactory(
            publication: Publication,
            baseUrl: String,
            initialLocator: Locator? = null,
            listener: Listener? = null
        ): FragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                if (className == EpubNavigatorFragment::class.java.name) {
                    EpubNavigatorFragment(publication, baseUrl, initialLocator, listener)
                } else {
                    super.instantiate(classLoader, className)
                }
        }
    }
}
