package hu.miridex.milliomos

import android.app.Activity
import android.view.View
import android.view.ViewGroup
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
        App.tap(activity, R.id.statsButton)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.sign_in_bar).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.sign_out_bar).visibility)
        assertFalse(activity.findViewById<View>(R.id.leaderboardsButton).isEnabled)
        assertFalse(activity.findViewById<View>(R.id.achievementsButton).isEnabled)

        (activity.findViewById<ViewGroup>(R.id.sign_in_button)).getChildAt(0).performClick()
        val signIn = shadowOf(activity).nextStartedActivityForResult
        assertEquals(9001, signIn.requestCode)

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
        App.tapDialog(R.id.adfreeButton)
        App.idle(1000)
        assertFalse(activity.isAdfree)
        assertNotNull(activity.mInterstitialAd)

        RuntimeEnvironment.getApplication().getSharedPreferences(SETTINGS_PREFS, 0).edit().putBoolean(ADFREE, true).commit()
        val adFree = App.launch()
        App.tap(adFree, R.id.settingsButton)
        assertEquals(View.GONE, App.dialog()!!.findViewById<View>(R.id.adfreeButton).visibility)
        App.tapDialog(R.id.backButton)
        assertNull(adFree.mInterstitialAd)
        App.startGame(adFree)
        repeat(7) { App.answerRightAndGoOn(adFree) }
        assertNull(adFree.mInterstitialAd)
    }
}
