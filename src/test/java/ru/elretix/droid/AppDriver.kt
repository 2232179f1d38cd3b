/*
 * Test helper that runs AppActivity under Robolectric and acts as a user would. It signs in
 * through the app's own repository, starts the activity, switches tabs, hands in links, and finds
 * or clicks views by id or by shown text. Time advances through step(), which sleeps real time and
 * then idles the main looper by the same amount, so both background threads and posted main-thread
 * work make progress. await() repeats step() until a condition holds and, on timeout, reports the
 * visible texts. view, click and clickText all go through await().
 */
package ru.elretix.droid

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.dashboard.DashboardFragment
import ru.elretix.droid.shared.repos.AuthRepository

/** Drives [AppActivity] for the job tests: log in, open a tab, wait, find, click. */
internal class AppDriver {

    lateinit var activity: AppActivity

    lateinit var controller: ActivityController<AppActivity>

    /**
     * Resolves T from the running Koin container, so the test gets the same instance the app uses.
     */
    inline fun <reified T : Any> get(): T = GlobalContext.get().get()

    /** Runs [block] off the main thread while the main looper turns (Retrofit answers on it). */
    fun <T> call(block: suspend () -> T): T {
        val result = CoroutineScope(Dispatchers.IO).async { block() }
        // The test runs on the main looper's thread, so instead of blocking it the loop idles the
        // looper in 10 ms steps until the block completes.
        while (!result.isCompleted) step(10)
        return runBlocking { result.await() }
    }

    /** Signs in as the seeded reader through the app's own repository, then opens [tab]. */
    fun launch(tab: Int, login: Boolean = true): AppDriver {
        if (login) call { get<AuthRepository>().signIn("reader@example.com", "secret1") }
        controller = Robolectric.buildActivity(AppActivity::class.java).setup()
        activity = controller.get()
        // Ten default steps, about one second, let the activity's startup work settle before the
        // tab is chosen.
        repeat(10) { step() }
        tab(tab)
        return this
    }

    /** Selects [id] in the dashboard's bottom bar, as a tap on it would. */
    fun tab(id: Int) {
        activity.findViewById<BottomNavigationView>(R.id.bnv_dashboard)!!.selectedItemId = id
        step()
    }

    /** Signs in as the seeded reader and starts [AppActivity], up to its dashboard. */
    fun start() {
        call { get<AuthRepository>().signIn("reader@example.com", "secret1") }
        controller = Robolectric.buildActivity(AppActivity::class.java).setup()
        activity = controller.get()
        await("dashboard") { top() is DashboardFragment }
    }

    /** The screen on top of the activity's container. */
    fun top() = activity.supportFragmentManager.findFragmentById(R.id.container)

    /** Hands the running activity a link of the store's site, as the system does for a tapped link. */
    fun open(link: String) {
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://audiobooks.example$link")))
        step()
    }

    /** Every fragment of the activity, children included. */
    fun fragments(): List<Fragment> = fragments(activity.supportFragmentManager)

    /**
     * Depth-first: each fragment is followed by all the fragments of its child manager.
     */
    private fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    fun step(ms: Long = 100) {
        Thread.sleep(ms)
        // Idling the looper for the same duration runs every main-thread task due by then, delayed
        // posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    private var waiting = false

    /** Steps until [condition] holds; inside another wait it is checked once, so waits do not nest. */
    fun await(what: String, condition: () -> Boolean) {
        if (waiting) {
            // A nested call checks once and fails at once, so an outer wait's time budget is not
            // multiplied.
            if (!condition()) throw AssertionError("No $what")
            return
        }
        waiting = true
        try {
            // Up to 30 s: the stand-in server and the app's IO threads are slow on a busy machine.
            repeat(300) {
                // A condition that throws, for example on a view not yet inflated, counts as not
                // met.
                if (runCatching(condition).getOrDefault(false)) return
                step()
            }
        } finally {
            waiting = false
        }
        throw AssertionError("Timed out waiting for $what; screen shows ${texts()}")
    }

    private fun roots(): List<View> =
        listOfNotNull(activity.window.decorView, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView)

    private fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    /**
     * Before launch there is no activity, so an empty list is returned instead of the timeout
     * message failing.
     */
    fun texts(): List<String> = if (!::activity.isInitialized) emptyList() else roots().flatMap(::all)
        .filter { it.isShown && it is TextView }.map { (it as TextView).text.toString() }

    fun shows(text: String) = texts().any { it.contains(text) }

    /**
     * The last match wins, so a dialog's view, searched after the activity window, is preferred
     * over one behind it.
     */
    private fun find(id: Int): View? = roots().flatMap(::all).lastOrNull { it.id == id && it.isShown }

    /** The last shown view with [id], the top screen's or the open dialog's, once there is one. */
    @Suppress("UNCHECKED_CAST")
    fun <V : View> view(id: Int): V {
        await("view ${activity.resources.getResourceEntryName(id)}") { find(id) != null }
        // The view is looked up again after the wait. The cast is unchecked, so a wrong V fails
        // only where the view is used.
        return find(id) as V
    }

    fun click(id: Int) {
        await("enabled ${activity.resources.getResourceEntryName(id)}") { find(id)?.isEnabled == true }
        // A compound widget (SettingsButton) hands its listener to an inner view: click that one.
        (all(find(id)!!).firstOrNull { it.hasOnClickListeners() } ?: find(id)!!).performClick()
        step()
    }

    /** Clicks the row or button that shows [text] (in an open sheet first), as a finger on it would. */
    fun clickText(text: String) {
        // reversed() puts the open dialog's views ahead of the activity's, so a sheet's row is
        // found first.
        fun found() = roots().reversed().flatMap(::all).firstOrNull { it is TextView && it.isShown && it.text.toString() == text }
        await(text) { found() != null }
        var v = found()!!
        // Climbs to the text's nearest clickable ancestor when the TextView itself takes no
        // clicks.
        while (!v.isClickable) v = v.parent as View
        v.performClick()
        step()
    }

    /**
     * Gives false only after await times out, so a missing view costs the full 30 s wait.
     */
    fun isShown(id: Int) = runCatching { view<View>(id) }.isSuccess
}
