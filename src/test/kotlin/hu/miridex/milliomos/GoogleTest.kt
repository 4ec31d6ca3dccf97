/*
 * Robolectric tests of sign-in from the community tab, interstitial ads and the ad-free billing
 * purchase. Each test launches MainActivity through App, which also dismisses the first-start
 * dialog, and then drives it by tapping views. The billing test swaps the activity's private
 * billing client for OwnedStore by reflection, so a purchase can be reported without the Play
 * Store.
 */
package hu.miridex.milliomos

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.PriceChangeConfirmationListener
import com.android.billingclient.api.PriceChangeFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class GoogleTest {
    @Test
    fun communityTabOffersSignInWhichFailsHere() {
        val activity = App.launch()
        // The stats button opens the community tab; while signed out only the sign-in bar shows,
        // and the leaderboard and achievement buttons are disabled.
        App.tap(activity, R.id.statsButton)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.sign_in_bar).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.sign_out_bar).visibility)
        assertFalse(activity.findViewById<View>(R.id.leaderboardsButton).isEnabled)
        assertFalse(activity.findViewById<View>(R.id.achievementsButton).isEnabled)

        (activity.findViewById<ViewGroup>(R.id.sign_in_button)).getChildAt(0).performClick()
        // Clicking the button's first child starts the sign-in activity for a result, which
        // Robolectric records instead of launching.
        val signIn = shadowOf(activity).nextStartedActivityForResult
        assertEquals(9001, signIn.requestCode)

        // Returning RESULT_CANCELED plays out a failed sign-in: an alert is shown and the sign-in
        // bar stays.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null)
        App.idle(500)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        assertFalse(activity.isSignedIn())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.sign_in_bar).visibility)
    }

    @Test
    fun afterTheSeventhGoodAnswerTheLoadedAdIsShownAndANewOneLoaded() {
        val activity = App.launch()
        val firstAd = activity.mInterstitialAd!!
        App.startGame(activity)
        // Six right answers, with the level lines tapped away each time, leave the first ad
        // untouched; the seventh answer alone replaces it with a newly loaded one.
        repeat(6) { App.answerRightAndGoOn(activity) }
        assertSame(firstAd, activity.mInterstitialAd)

        App.answer(activity, true)
        assertNotNull(activity.mInterstitialAd)
        assertNotSame(firstAd, activity.mInterstitialAd)
    }

    @Test
    fun billingAnswersUnpaidAndOnlyAdFreeStopsTheAds() {
        val activity = App.launch()
        App.tap(activity, R.id.settingsButton)
        // Tapping ad-free starts billing, which reports nothing paid here, so ads stay on.
        App.tapDialog(R.id.adfreeButton)
        App.idle(1000)
        assertFalse(activity.isAdfree)
        assertNotNull(activity.mInterstitialAd)

        // commit writes synchronously, so the second launch below reads the flag at start.
        RuntimeEnvironment.getApplication().getSharedPreferences(SETTINGS_PREFS, 0).edit().putBoolean(ADFREE, true).commit()
        val adFree = App.launch()
        App.tap(adFree, R.id.settingsButton)
        // With the flag set the ad-free offer is hidden and no ad is loaded, even across seven
        // right answers.
        assertEquals(View.GONE, App.dialog()!!.findViewById<View>(R.id.adfreeButton).visibility)
        App.tapDialog(R.id.backButton)
        assertNull(adFree.mInterstitialAd)
        App.startGame(adFree)
        repeat(7) { App.answerRightAndGoOn(adFree) }
        assertNull(adFree.mInterstitialAd)
    }

    @Test
    fun anOwnedAdFreeNotYetAcknowledgedIsAcknowledgedOnStart() {
        val acknowledged = mutableListOf<String>()
        // beforeStart runs after setup() and before App.launch idles the looper, so only work run
        // after that idle meets the stub.
        val activity = App.launch { activity ->
            val helper = MainActivity::class.java.getDeclaredField("purchaseHelper").apply { isAccessible = true }.get(activity)
            PurchaseHelper::class.java.getDeclaredField("billingClient").apply { isAccessible = true }.set(helper, OwnedStore(acknowledged))
        }
        assertTrue(activity.isAdfree)
        // Exactly one acknowledgement, carrying the purchase's token.
        assertEquals(listOf("token"), acknowledged)
    }

    // A Play Store that holds a paid ad-free purchase which was never acknowledged
    private class OwnedStore(val acknowledged: MutableList<String>) : BillingClient() {
        /**
         * One OK result answers every call.
         */
        private val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        /**
         * Setup finishes synchronously inside startConnection, with no real connection.
         */
        override fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(ok)
        /**
         * Product details come back OK with no list.
         */
        override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) = listener.onSkuDetailsResponse(ok, null)
        /**
         * One purchase built from JSON whose acknowledged flag is false, with an empty signature.
         */
        override fun queryPurchases(skuType: String) = Purchase.PurchasesResult(ok, listOf(Purchase(
            """{"productId":"milliomos_reklammentesites","purchaseState":0,"purchaseToken":"token","acknowledged":false}""", "")))
        override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
            // Records the token and reports success right away.
            acknowledged.add(params.purchaseToken)
            listener.onAcknowledgePurchaseResponse(ok)
        }
        override fun getConnectionState() = TODO()
        override fun isFeatureSupported(feature: String) = TODO()
        override fun launchBillingFlow(activity: Activity, params: BillingFlowParams) = TODO()
        override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) = TODO()
        override fun endConnection() = TODO()
        override fun launchPriceChangeConfirmationFlow(activity: Activity, params: PriceChangeFlowParams, listener: PriceChangeConfirmationListener) = TODO()
        override fun queryPurchaseHistoryAsync(skuType: String, listener: PurchaseHistoryResponseListener) = TODO()
        override fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) = TODO()
        override fun isReady() = TODO()
    }
}
