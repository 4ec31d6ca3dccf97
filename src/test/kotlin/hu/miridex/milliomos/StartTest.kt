package hu.miridex.milliomos

import android.content.Intent
import android.view.View
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startScreenShowsItsButtons() {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        for (id in intArrayOf(R.id.playButton, R.id.settingsButton, R.id.statsButton)) {
            val v = activity.findViewById<View>(id)
            assertNotNull(v)
            assertEquals(View.VISIBLE, v.visibility)
        }
    }
}
