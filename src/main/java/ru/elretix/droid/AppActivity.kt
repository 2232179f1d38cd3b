/*
 * Hosts the app's single activity: it shows fragments in one container through a Cicerone
 * navigator and keeps a bottom tab bar, a mini player, an offline banner and a sale countdown in
 * step with shared state. Incoming intents carry deep links, app links, dynamic links and push
 * extras; all of them resolve to router calls or a bottom sheet. The navigator is attached only
 * between onResumeFragments and onPause. Flows from the player interactor, the state controller
 * and the connectivity watcher drive visibility while the activity is at least started.
 */
package ru.elretix.droid

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.facebook.applinks.AppLinkData
import com.github.terrakok.cicerone.BackTo
import com.github.terrakok.cicerone.Command
import com.github.terrakok.cicerone.NavigatorHolder
import com.github.terrakok.cicerone.Replace
import com.github.terrakok.cicerone.Router
import com.github.terrakok.cicerone.androidx.AppNavigator
import com.github.terrakok.cicerone.androidx.FragmentScreen
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import ru.elretix.droid.auto_auth.AutoAuthFragment
import ru.elretix.droid.dashboard.deeplink.DeeplinkHandlerBottomFragment
import ru.elretix.droid.dashboard.player.mini.MiniPlayerFragment
import ru.elretix.droid.dashboard.player.utils.PlayerInteractor
import ru.elretix.droid.databinding.ActivityAppBinding
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.Screens
import ru.elretix.droid.shared.entity.DeeplinkHandleEntity
import ru.elretix.droid.shared.listeners.CheckFastSaleListener
import ru.elretix.droid.shared.listeners.CheckIntentListener
import ru.elretix.droid.shared.payment.interfaces.PurchaseHandler
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.ui.base.activity.BaseActivity
import ru.elretix.droid.shared.ui.base.fragments.BaseFragment
import ru.elretix.droid.shared.utils.AppParentStateController
import ru.elretix.droid.shared.utils.ServerPaths
import ru.elretix.droid.shared.utils.getMinutesFromSeconds
import ru.elretix.droid.shared.utils.getSecondsFromMilliseconds
import ru.elretix.droid.shared.utils.getTypeAndIdForDeeplinkData
import ru.elretix.droid.shared.utils.AppConnectivity

class AppActivity : BaseActivity(), CheckFastSaleListener, CheckIntentListener {

    /**
     * Throws if read before onCreate sets the binding; nothing clears it afterwards.
     */
    private val viewBinding: ActivityAppBinding
        get() = requireNotNull(nullableViewBinding)
    private var nullableViewBinding: ActivityAppBinding? = null
    private val navigatorHolder by inject<NavigatorHolder>()
    /**
     * Parent job for the sale countdown only. Because it replaces the lifecycle scope's job in the
     * launch context, destroying the activity does not stop the countdown by itself, so onDestroy
     * cancels it.
     */
    private val saleTimerJob = SupervisorJob()
    internal val purchaseHandler by inject<PurchaseHandler>()

    private val appConnectivity by lazy { AppConnectivity(this) }

    /**
     * A fragment in the container that is not a BaseFragment reads as null, which sends the back
     * press to the default handling.
     */
    private val currentFragment: BaseFragment?
        get() = supportFragmentManager.findFragmentById(R.id.container) as? BaseFragment

    private val screens by inject<Screens>()
    internal val prefs: Prefs by inject()
    private val router by inject<Router>()
    internal val playerInteractor by inject<PlayerInteractor>()
    private val analysisEventsController: AnalysisEventsController by inject()
    private val stateController by inject<AppParentStateController>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        nullableViewBinding = ActivityAppBinding.inflate(LayoutInflater.from(this))
        setContentView(viewBinding.root)
        appConnectivity.startObserving()
        // On a fresh start the stack is cleared with BackTo(null) and replaced by the splash
        // screen. The navigator is called directly because the holder has no navigator until
        // onResumeFragments. On a fresh start the launch intent is not handled here.
        if (savedInstanceState == null) {
            lifecycleScope.launch {
                navigator.applyCommands(
                    arrayOf(
                        BackTo(null),
                        Replace(screens.splash())
                    )
                )
            }
        } else {
            // After recreation the stored intent is handled again. handleIntent swaps it for an
            // empty one, so a link is acted on only once.
            handleIntent(intent)
        }
        analysisEventsController.appStart()
        initBottomNavigation()
        initPlayerView(savedInstanceState)
    }


    private fun setupConnectivityView(isConnected: Boolean) {
        // The no-connection banner is visible only while the connectivity flow reports false.
        with(viewBinding.tvNoConnection) {
            visibility = if (!isConnected) View.VISIBLE else View.GONE
        }
    }

    private fun setSelectedTabId(id: Int) {
        with(viewBinding.bnvDashboard) {
            // The guard skips assigning the id that is already selected. That avoids running the
            // item listener again, which would log another tab click and send the same id back to
            // the state controller.
            if (id != selectedItemId)
                selectedItemId = id
        }
    }

    private fun initBottomNavigation() {
        val bottomNavigationMenu = viewBinding.bnvDashboard
        // Tab taps only log and update the state controller. The bar's selection is then driven
        // back through selectedTabIdFlow.
        viewBinding.bnvDashboard.setOnItemSelectedListener { item ->
            analysisEventsController.tabClick(item.itemId)
            stateController.selectTabById(item.itemId)
            // Returning true accepts the selection so the tab shows as checked.
            true
        }
        // The listener is already attached at this point, so this first selection also goes
        // through it.
        bottomNavigationMenu.selectedItemId = stateController.selectedTabIdFlow.value
    }

    private fun initPlayerView(savedInstanceState: Bundle?) {
        // After recreation the fragment manager restores the mini player itself, so it is added
        // only on a fresh start.
        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(
                R.id.fl_player,
                MiniPlayerFragment()
            )
            transaction.commitAllowingStateLoss()
        }
        // The first visibility comes from whether a book was saved; the player flows in init
        // update it later.
        setPlayerVisibility(prefs.lastSavedBook != null)
    }

    internal fun setPlayerVisibility(isVisible: Boolean) {
        viewBinding.flPlayer.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    private fun setPlayerContainerVisibility(isVisible: Boolean) {
        viewBinding.flPlayerContainer.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    private fun setNavigationVisibility(isVisible: Boolean) {
        viewBinding.bnvDashboard.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun onNewIntent(extras: Intent?) {
        super.onNewIntent(extras)
        // The new intent is stored first, so checkIntent and recreation see it. handleIntent then
        // replaces it with an empty one.
        intent = extras
        extras?.let { handleIntent(it) }
    }


    /**
     * Lets other code ask for the current intent to be processed. After one handling the stored
     * intent is empty, so a second call finds no data or extras.
     */
    override fun checkIntent() {
        intent?.let { handleIntent(it) }
    }

    override fun onResume() {
        super.onResume()
        checkFastSale()
    }

    private fun handleIntent(intent: Intent) {
        // Deeplink
        handleDeeplinks(intent)
        // Push type and id from the intent extras
        val type = intent.extras?.get("type")?.toString()
        val id = intent.extras?.get("id")?.toString()?.toIntOrNull()
        handlePushDataByType(type, id)
        // Replaces the handled intent so the same link or push does not run again on a later check
        // or recreation.
        this.intent = Intent()
    }

    private fun handleDeeplinks(intent: Intent) {

        // A URI in the intent is handled here by query parameters, and again at the end of this
        // method by its path.
        intent.data?.let {
            handleDeepLinkData(it)
        }

        val appLinkIntent: Intent = intent
        val appLinkData: AppLinkData? = AppLinkData.createFromAlApplinkData(appLinkIntent)
        val targetUri = appLinkData?.targetUri

        if (targetUri != null) {
            handleDeepLinkData(targetUri)
        } else {
            // With no app link in the intent, a deferred app link is fetched. Its callback goes
            // back to the UI thread before navigating.
            AppLinkData.fetchDeferredAppLinkData(
                this
            ) {
                it?.targetUri?.let { uri -> runOnUiThread { handleDeepLinkData(uri) } }

            }
        }

        // The dynamic link lookup is asynchronous, so its navigation may come after the
        // synchronous handlers above.
        Firebase.dynamicLinks
            .getDynamicLink(intent)
            .addOnSuccessListener { pendingDynamicLinkData ->
                var deepLink: Uri?
                if (pendingDynamicLinkData != null) {
                    deepLink = pendingDynamicLinkData.link
                    deepLink?.let {
                        handleDeepLinkData(it)
                    }
                }
            }

        intent.data?.let {
            handleSimpleDeepLinkData(it)
        }


    }

    private fun handleSimpleDeepLinkData(uri: Uri) {


        val encodedPath = uri.encodedPath ?: return

        // The helper returns the type and id pair taken from the path; when it returns null the
        // link is ignored.
        val path = getTypeAndIdForDeeplinkData(encodedPath) ?: return


        path.let {
            val type = it.first
            val id = it.second
            when (type) {
                // Each numeric type needs an id that parses as an Int, otherwise the method
                // returns and the intent is not reset.
                ServerPaths.AUDIOBOOK -> {
                    val bookId = id?.toIntOrNull() ?: return
                    router.navigateTo(
                        screens.book(
                            id = bookId, targetType = Constants.TargetType.Audiobook
                        )
                    )
                }
                ServerPaths.GROUP -> {
                    val groupId = id?.toIntOrNull() ?: return
                    router.navigateTo(screens.group(groupId))
                }
                ServerPaths.AUTHOR -> {
                    val authorId = id?.toIntOrNull() ?: return
                    router.navigateTo(screens.author(authorId))
                }
                // A non-blank id counts as a promo code and wins over the auth query parameter;
                // with neither present nothing happens.
                ServerPaths.PROMO_OR_AUTH -> {
                    val authPath = uri.getQueryParameter("auth")
                    val promoCode: String? = id
                    when {
                        !promoCode.isNullOrBlank() -> {
                            openDeeplinkHandler(DeeplinkHandleEntity.Promocode(promoCode))
                        }
                        !authPath.isNullOrBlank() -> {
                            navigateToAutoAuth(authPath)
                        }
                        else -> return
                    }
                }
                ServerPaths.INVITATION -> {
                    val inviteId = id?.toIntOrNull() ?: return
                    openDeeplinkHandler(DeeplinkHandleEntity.Invitation(inviteId))
                }
                ServerPaths.SUBSCRIPTION_REQUEST -> {
                    // Makes the dashboard the new root, passing the fixed host joined with the
                    // link's encoded path.
                    router.newRootScreen(screens.dashboard("https://audiobooks.example" + encodedPath))
                }
                ServerPaths.SUBSCRIPTION -> {
                    router.navigateTo(screens.subscription())
                }
                else -> {}
            }
            // Reached after every matched or unknown type, but not on the early returns above.
            intent = Intent()
        }
    }

    private fun navigateToAutoAuth(token: String) {
        // newRootScreen drops the current back stack, so the auto-auth screen becomes the only
        // entry.
        router.newRootScreen(FragmentScreen { AutoAuthFragment.create(token) })
    }

    private fun openDeeplinkHandler(deepLinkHandleEntity: DeeplinkHandleEntity) {
        // The sheet is shown with no tag, so each call adds a new instance.
        DeeplinkHandlerBottomFragment.create(deepLinkHandleEntity).show(supportFragmentManager, null)
    }

    private fun handleDeepLinkData(it: Uri) {
        // Example: a URI with type=book and id=42 opens book 42 as a Book target, while
        // type=audiobook with the same id opens it as an Audiobook target.
        val type = it.getQueryParameter("type")
        val id = it.getQueryParameter("id")
        // Every known type ends the handling; only other links are checked for an auth token
        type?.let {
            when (type) {
                "book" -> {
                    // An id that does not parse also returns early, so such a link never reaches
                    // the auth check below.
                    val bookId = id?.toIntOrNull() ?: return
                    router.navigateTo(
                        screens.book(
                            id = bookId, targetType = Constants.TargetType.Book
                        )
                    )
                    return
                }
                "audiobook" -> {
                    val bookId = id?.toIntOrNull() ?: return
                    router.navigateTo(
                        screens.book(
                            id = bookId, targetType = Constants.TargetType.Audiobook
                        )
                    )
                    return
                }
                "selection",
                "series",
                "category",
                "group" -> {
                    val groupId = id?.toIntOrNull() ?: return
                    router.navigateTo(screens.group(groupId))
                    return
                }
                "author" -> {
                    val authorId = id?.toIntOrNull() ?: return
                    router.navigateTo(screens.author(authorId))
                    return
                }
                "subscription" -> {
                    router.navigateTo(screens.subscription())
                    return
                }
                "link" -> {
                    // Here the id is passed to the dashboard as a string, not parsed as a number.
                    if (id != null) {
                        router.newRootScreen(screens.dashboard(id))
                    }
                    return
                }
                "invite" -> {
                    val inviteId = id?.toIntOrNull() ?: return
                    openDeeplinkHandler(DeeplinkHandleEntity.Invitation(inviteId))
                    return
                }
                "promocode" -> {
                    val promoCode = id ?: return
                    openDeeplinkHandler(DeeplinkHandleEntity.Promocode(promoCode))
                    return
                }
                else -> {}
            }
        }

        // Reached only when type is missing or not one of the values above. Example: a link that
        // carries only auth=abc opens auto-auth with the token abc.
        val authPath = it.getQueryParameter("auth")
        authPath?.let { path ->
            navigateToAutoAuth(path)
        }

    }

    private fun handlePushDataByType(type: String?, id: Int?) {
        // Both values are required, so even a Subscription push is dropped when its id is missing
        // or not numeric.
        if (type != null && id != null) {
            when (type) {
                "Audiobook", "Book" ->
                    router.navigateTo(
                        screens.book(
                            id = id,
                            targetType = Constants.TargetType.Audiobook
                        )
                    )
                "Subscription" ->
                    router.navigateTo(screens.subscription())
                "Series",
                "Group",
                "Category",
                "Selection" ->
                    router.navigateTo(screens.group(id))
            }
        }
    }


    override fun onResumeFragments() {
        super.onResumeFragments()
        // Attaching here, rather than in onResume, lets the navigator run only after the fragments
        // have resumed; router commands issued while it is detached wait for it.
        navigatorHolder.setNavigator(navigator)
    }

    override fun onPause() {
        navigatorHolder.removeNavigator()
        super.onPause()
    }

    override fun onBackPressed() {
        val currentFragment = currentFragment
        if (currentFragment == null) {
            super.onBackPressed()
        } else {
            // The fragment decides the back action, including whether to leave the screen.
            currentFragment.onBackPressed()
        }
    }

    override fun checkFastSale() {
        // A missing sale counts as 0, so the check below fails for any current time. Times are
        // compared in seconds.
        val fastSale = prefs.lastFastSale?.expired_at ?: 0L
        if (fastSale >= System.currentTimeMillis().getSecondsFromMilliseconds()) {
            val timeLeft = prefs.lastFastSale!!.expired_at
            // Cancels a countdown from an earlier resume, so only one loop writes to the banner.
            saleTimerJob.cancelChildren()
            lifecycleScope.launch(saleTimerJob) {
                while (System.currentTimeMillis().getSecondsFromMilliseconds() <= timeLeft) {
                    viewBinding.tvSale.visibility = View.VISIBLE
                    // Example: with 125 seconds left and a minutes value of 2, the seconds part is
                    // 125 − 2·60 = 5.
                    val secondsTimeLeft =
                        timeLeft - System.currentTimeMillis().getSecondsFromMilliseconds()
                    val minutes = secondsTimeLeft.getMinutesFromSeconds()
                    val seconds = secondsTimeLeft.minus(minutes.times(60))

                    viewBinding.tvSale.text = getString(
                        R.string.fast_sale_text,
                        prefs.lastFastSale?.sale?.toString() ?: "",
                        minutes.toString(),
                        seconds.toString()
                    )
                    // The loop updates once a second and hides the banner after the expiry time
                    // passes.
                    delay(1000)
                }
                viewBinding.tvSale.visibility = View.GONE
            }
        }
    }


    override fun onDestroy() {
        // Stops the connectivity watcher started in onCreate and the sale countdown, which does
        // not belong to the lifecycle scope.
        appConnectivity.dispose()
        saleTimerJob.cancel()
        super.onDestroy()
    }

    /**
     * The property is created when the activity object is built, before onCreate, and it is handed
     * to the holder on every onResumeFragments.
     */
    private val navigator = object : AppNavigator(this, R.id.container) {
        override fun setupFragmentTransaction(
            screen: FragmentScreen,
            fragmentTransaction: FragmentTransaction,
            currentFragment: Fragment?,
            nextFragment: Fragment
        ) {
            // Every transition uses the close animation, whatever the command.
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
            fragmentTransaction.setReorderingAllowed(true)
        }

        override fun errorOnApplyCommand(command: Command, error: RuntimeException) {
            // A failed command is tried again on the main thread after 100 ms, and again after
            // each later failure.
            Handler(Looper.getMainLooper()).postDelayed(
                { applyCommand(command) }, 100
            )
        }
    }

    init {
        // The collectors are launched in lifecycleScope, not inside this block. Each one collects
        // only while the activity is at least started and starts again on the next start.
        lifecycleScope.launchWhenCreated {
            playerInteractor.isDataLoadingFlow()
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .onEach { setPlayerVisibility(it || playerInteractor.currentMetadata() != null) }
                .launchIn(lifecycleScope)

            playerInteractor.metadataFlow()
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .map { it != null }
                .onEach { setPlayerVisibility(it || playerInteractor.isDataLoadingFlow().value) }
                .launchIn(lifecycleScope)

            stateController.isNavigationVisibleFlow()
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .onEach { setNavigationVisibility(it) }
                .launchIn(lifecycleScope)

            stateController.selectedTabIdFlow
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .onEach { setSelectedTabId(it) }
                .launchIn(lifecycleScope)

            stateController.isPlayerVisibleFlow()
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .onEach { setPlayerContainerVisibility(it) }
                .launchIn(lifecycleScope)

            appConnectivity.connectivityFlow
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .onEach { setupConnectivityView(it) }
                .launchIn(lifecycleScope)
        }

        lifecycleScope.launchWhenResumed {
            // Starts the billing client off the main thread once the activity first resumes.
            launch(Dispatchers.IO) { purchaseHandler.startBillingClient() }
        }
    }

}
