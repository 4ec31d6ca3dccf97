package hu.miridex.milliomos

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import hu.miridex.milliomos.game.GameFragment
import hu.miridex.milliomos.logic.SingleGame
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

// Drives the app as a user would: MainActivity from its launcher intent, taps on the screens' own views.
object App {
    /**
     * beforeStart runs after setup but before the 3000 ms idle, so replacements made there are in
     * place for the delayed start-up work.
     */
    fun launch(beforeStart: (MainActivity) -> Unit = {}): MainActivity {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        beforeStart(activity)
        idle(3000)
        // Closes any dialog open after start-up, such as the sign-in dialog on first start, so
        // each test begins on the bare start screen.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { tapDialog(R.id.backButton) }
        return activity
    }

    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    /**
     * The visible screen is the primary navigation fragment inside the nav host.
     */
    fun screen(activity: MainActivity): Fragment =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment!!

    fun game(activity: MainActivity): SingleGame = (screen(activity) as GameFragment).game

    fun tap(activity: MainActivity, id: Int, waitMs: Long = 3000) {
        activity.findViewById<View>(id).performClick()
        idle(waitMs)
    }

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun tapDialog(id: Int, waitMs: Long = 3000) {
        dialog()!!.findViewById<View>(id).performClick()
        idle(waitMs)
    }

    fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    val ANSWER_IDS = intArrayOf(R.id.answerButton0, R.id.answerButton1, R.id.answerButton2, R.id.answerButton3)

    // Play → the game screen with its first question shown
    fun startGame(activity: MainActivity) {
        tap(activity, R.id.playButton)
        idle(3000)
    }

    // Taps an answer and waits until the level lines (or the end of the game) are shown
    fun answer(activity: MainActivity, right: Boolean) {
        val rightIndex = game(activity).getRightAnswerIndex()
        // (rightIndex + 1) % 4 is always a different button. For example, right answer 3 gives
        // button 0.
        tap(activity, ANSWER_IDS[if (right) rightIndex else (rightIndex + 1) % 4], 6000)
    }

    // Stop on the second question, pick an answer: the cheque with 5 000 Ft follows
    fun stopOnTheSecondQuestion(activity: MainActivity) {
        answerRightAndGoOn(activity)
        tap(activity, R.id.stopButton)
        // The 4000 ms wait lets the stop sequence finish, after which an answer can be picked.
        tapDialog(R.id.stopDialogStopButton, 4000)
        answer(activity, true)
        idle(3000)
    }

    // A right answer, then a tap on the level lines to go on to the next question
    fun answerRightAndGoOn(activity: MainActivity) {
        answer(activity, true)
        tap(activity, R.id.levelLinesLayout, 3000)
    }
}
