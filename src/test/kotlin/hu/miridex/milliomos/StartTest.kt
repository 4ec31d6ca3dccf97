/*
 * Checks the start screen's buttons and that the sign-in dialog appears on the first start only.
 */
package hu.miridex.milliomos

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Starts MainActivity from its launcher intent without App.launch's idling and dialog
     * dismissal, so the dialog's timing can be observed.
     */
    private fun start(): MainActivity {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    @Test
    fun startScreenShowsItsButtonsAndTheLoginDialogOnTheFirstStartOnly() {
        val activity = start()
        // After 1 s the three buttons are visible at full vertical scale and no dialog is up yet.
        App.idle(1000)
        for (id in intArrayOf(R.id.playButton, R.id.settingsButton, R.id.statsButton)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
            assertEquals(1f, activity.findViewById<View>(id).scaleY)
        }
        assertEquals(null, App.dialog())

        // By 3 s the sign-in dialog is showing.
        App.idle(2000)
        assertNotNull(App.dialog()!!.findViewById<View>(R.id.sign_in_button))
        App.tapDialog(R.id.backButton)

        // A second start adds no dialog, so the count of shown dialogs stays at 1.
        start()
        App.idle(3000)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }
}
