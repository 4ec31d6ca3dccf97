/*
 * Receives interstitial ad load results for MainActivity and keeps the current ad in the
 * activity's mInterstitialAd field, clearing it whenever a load or a show fails.
 */
package hu.miridex.milliomos

import android.util.Log

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * Stores the loaded interstitial ad on the activity and loads a new one
 * once it has been shown.
 */
class MainActivityLoadInterstitialClosure(private val activity: MainActivity) : InterstitialAdLoadCallback() {

    override fun onAdFailedToLoad(adError: LoadAdError) {
        Log.d("DEBUG", adError.message)
        activity.mInterstitialAd = null
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        Log.d("DEBUG", "Ad was loaded.")
        activity.mInterstitialAd = interstitialAd
        // The callback is attached through the activity field just after setting it, so it lands
        // on the ad object just received.
        activity.mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                Log.d("DEBUG", "Ad was dismissed.")
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // A failed show clears the field but starts no new load.
                activity.mInterstitialAd = null
                Log.d("DEBUG", "Ad failed to show.")
            }

            override fun onAdShowedFullScreenContent() {
                Log.d("DEBUG", "Ad showed fullscreen content.")
                // The field is cleared before loadInterstitial runs, so it never holds an ad that
                // has already been shown.
                activity.mInterstitialAd = null
                activity.loadInterstitial()
            }
        }
    }
}
