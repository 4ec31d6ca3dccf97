package hu.miridex.milliomos

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

/**
 * This is a helper class for the in app purchases.
 * All of the GooglePlay purchase events are handled here.
 *
 */
class PurchaseHelper(
    val activity: MainActivity
) {
    //The SKU - In App product identifier
    val SKU_NAME = "milliomos_reklammentesites"

    /**
     * Must be declared before billingClient, because the builder reads it while this object is
     * constructed.
     */
    private val purchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult, purchases ->
            when {
                billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null -> {
                    for (purchase in purchases) {
                        handlePurchase(purchase)
                    }
                }
                // An OK result with a null list also lands here and is reported as unsuccessful;
                // already owned and user cancel stay silent.
                billingResult.responseCode != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
                    && billingResult.responseCode != BillingClient.BillingResponseCode.USER_CANCELED ->
                    activity.onAdfreeNotSuccessful()
            }
        }

    //The BillingClient object that is responsible for in app purchases
    private val billingClient = BillingClient.newBuilder(activity)
        .setListener(purchasesUpdatedListener)
        .enablePendingPurchases()
        .build()

    //The details of the SKU
    var skuDetails: SkuDetails? = null

    /**
     * Loads the SKU detail information from the GooglePlay API
     */
    fun querySkuDetails() {
        val skuList = ArrayList<String>()
        skuList.add(SKU_NAME)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)

        // A null list leaves skuDetails unchanged, and only the first entry matching SKU_NAME is
        // kept.
        billingClient.querySkuDetailsAsync(params.build()) { _, skuDetailsList ->
            if(skuDetailsList == null) return@querySkuDetailsAsync
            for (skuDetail in skuDetailsList) {
                if (skuDetail.sku == SKU_NAME) {
                    skuDetails = skuDetail
                    break
                }
            }
        }
    }

    /**
     * Checks what purchase has already been done
     */
    fun queryPurchases() {
        val purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)

        if (purchasesResult.responseCode == BillingClient.BillingResponseCode.OK) {
            val purchases = purchasesResult.purchasesList

            if(purchases != null) {
                for (purchase in purchases) {
                    if (SKU_NAME in purchase.skus && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        activity.onAdFreeLoaded()
                        // Ad-free is reported at once, and an unacknowledged purchase is then
                        // acknowledged, which calls onAdFreeSet on success.
                        if (!purchase.isAcknowledged) handlePurchase(purchase)
                        // Only the first matching purchase is handled.
                        break
                    }
                }
            }
        }
    }

    /**
     * Connects the [BillingClient] to the GooglePlay API
     */
    fun connectBillingClient() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val billingResponseCode = billingResult.responseCode
                // Both queries run only after a successful setup; on any other code nothing is
                // loaded and ad-free is never reported.
                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails()
                    queryPurchases()
                }
            }

            override fun onBillingServiceDisconnected() {

            }
        })
    }

    /**
     * Launches the purchase flow, if we have the [skuDetails] so we can use it to request a purchase
     */
    fun launchBillingFlow() {
        val skuDetailsVal = skuDetails
        // Does nothing until querySkuDetails has stored the details, so a tap before that or after
        // a failed query is ignored.
        if(skuDetailsVal != null) {
            val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetailsVal)
                .build()
            billingClient.launchBillingFlow(activity, flowParams)
        }
    }

    /**
     * Handles a single purchase from the purchase update
     *
     * If the purchase is purchased but not yet acknowledged we acknowledge it
     *
     * If the purchase is already acknowledged we call [MainActivity.onAdFreeSet]
     */
    private fun handlePurchase(purchase: Purchase) {
        // Pending purchases, allowed by enablePendingPurchases, fall through here and are handled
        // when a later update reports them as purchased.
        if (purchase.purchaseState === Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                billingClient.acknowledgePurchase(
                    acknowledgePurchaseParams,
                    acknowledgePurchaseResponseListener
                )
            } else {
                activity.onAdFreeSet()
            }
        }
    }

    /**
     * Used only from handlePurchase, which runs after construction, so it is set before any
     * acknowledge call needs it.
     */
    private val acknowledgePurchaseResponseListener = AcknowledgePurchaseResponseListener {
        if(it.responseCode == BillingClient.BillingResponseCode.OK) {
            activity.onAdFreeSet()
        } else {
            activity.onAdfreeNotSuccessful()
        }
    }
}
