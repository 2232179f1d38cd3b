/*
 * Runs the dashboard screen as an Elm-style feature with no real state: each message is reduced to
 * one command, and each command does repository work and may send one-off news to the UI. On
 * creation it always queues a check of unsent stats. When the given URL is non-empty, it also
 * queues a subscription redirect request. Failures in popup loading, subscription verification and
 * redirect lookup are caught, so they produce no news.
 */
package ru.elretix.droid.dashboard.dashboard

import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.Purchase
import ru.elretix.droid.shared.entity.Popup
import ru.elretix.droid.shared.entity.SubscriptionReceipt
import ru.elretix.droid.shared.payment.interfaces.PurchaseClient
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.repos.PopupRepository
import ru.elretix.droid.shared.repos.PurchaseRepository
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature
import ru.elretix.droid.shared.utils.subscription_helper.SubscriptionRequestHelper

class DashboardFeature(
	subRequestUrl: String,
	popupRepository: PopupRepository,
	purchasesRepository: PurchaseRepository,
	subscriptionRequestHelper: SubscriptionRequestHelper,
	booksRepository: BooksRepository,
	prefs: Prefs
) : ViewModelFeature<Any, DashboardFeature.Cmd, DashboardFeature.Msg, DashboardFeature.News>(
	initialState = Any(),
	initialMessages = if (subRequestUrl.isNotEmpty()) {
		setOf(Msg.MakeSubRequest(subRequestUrl), Msg.CheckUnsentStats)
	} else
		setOf(Msg.CheckUnsentStats),
	reducer = { msg, _ ->
		when (msg) {
			Msg.GetInitialData -> {
				Update(cmd = Cmd.GetInitialData)
			}

			is Msg.UpdatePurchases -> {
				// Only subscription purchases are passed on; anything else yields an empty list
				val subs = if (msg.purchases.first == SkuType.SUBS) msg.purchases.second else emptyList()

				Update(cmd = Cmd.UpdateSubscription(subs))
			}
			is Msg.MakeSubRequest -> {
				Update(cmd = Cmd.MakeSubRequest(msg.url))
			}

			Msg.CheckUnsentStats -> {
				Update(cmd = Cmd.CheckUnsentStats)
			}
		}
	},
	commandHandler = { command ->
		when (command) {
			Cmd.GetInitialData -> {
				// Prices are updated before the popup is fetched; an exception in either leaves
				// popup null, so no ShowPopup news is sent.
				val popup = runCatching {
					purchasesRepository.updateSubsPrices()
					popupRepository.getPopup()
				}.getOrNull()

				SideEffect(news = popup?.let { News.ShowPopup(it) })
			}

			is Cmd.UpdateSubscription -> {
				runCatching {
					val cachedPurchases = command.purchases
					// Owning the unlimited subscription SKU marks the trial as accepted before
					// receipts are verified.
					if (cachedPurchases.any { it.skus.contains(PurchaseClient.SKU.UNLIMITED_SUBSCRIPTION.value) }) {
						prefs.isTrialAccepted = true
					}

					purchasesRepository.verifySubscriptions(
						cachedPurchases.map {
							// Each purchase becomes a receipt holding its original JSON and
							// signature; an empty list is still passed to verifySubscriptions.
							SubscriptionReceipt(
								it.originalJson,
								it.signature
							)
						}
					)
				}

				// The verification result is not reported back; this command only returns an empty
				// side effect.
				SideEffect()
			}

			is Cmd.MakeSubRequest -> {
				val url = runCatching {
					subscriptionRequestHelper.getRedirectUrl(command.url)
				}.getOrNull()

				// If the redirect lookup fails, url is null and no browser is opened.
				SideEffect(news = url?.let { News.OpenBrowser(it) })
			}

			Cmd.CheckUnsentStats -> {
				booksRepository.checkUnsentStats()

				SideEffect()
			}
		}
	}
) {
	sealed class Msg {
		object GetInitialData : Msg()
		/**
		 * The first value is a SKU type compared with SkuType.SUBS, and the second holds the
		 * purchases of that type.
		 */
		data class UpdatePurchases(val purchases: Pair<String, List<Purchase>>) : Msg()
		data class MakeSubRequest(val url: String) : Msg()

		object CheckUnsentStats : Msg()
	}

	sealed class Cmd {
		object GetInitialData : Cmd()
		data class UpdateSubscription(val purchases: List<Purchase>) : Cmd()
		data class MakeSubRequest(val url: String) : Cmd()

		object CheckUnsentStats : Cmd()
	}

	sealed class News {
		data class ShowPopup(val popup: Popup) : News()
		data class OpenBrowser(val link: String) : News()
	}
}
