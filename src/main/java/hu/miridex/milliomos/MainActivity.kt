/*
 * Hosts the game's navigation fragments and supplies questions, sounds and dialog callbacks to
 * them as TaskSource, SoundPlayer and DialogListener. onCreate opens the question database and
 * three SharedPreferences files, then starts sound, billing and the Play Games helper. After a
 * delay it loads an interstitial, connects billing and may offer Google sign-in. Each question
 * level draws from a shuffled queue of row indices stored as JSON in preferences, and the queue is
 * refilled from the database when it runs out. Play Games events go from GooglePlayGamesHelper to
 * ResultsFragment, with scores scaled by 1000 between local and leaderboard values.
 */
package hu.miridex.milliomos

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd

import hu.miridex.milliomos.data.DatabaseHelper
import hu.miridex.milliomos.data.Table
import hu.miridex.milliomos.data.Task
import hu.miridex.milliomos.logic.SingleGame
import hu.miridex.milliomos.logic.createGame
import hu.miridex.milliomos.logic.TaskSource
import hu.miridex.milliomos.results.ResultsFragment
import hu.miridex.milliomos.results.onGoogleGameCountLoadedStats
import hu.miridex.milliomos.results.onGoogleScoreLoadedStats
import hu.miridex.milliomos.sound.BackgroundSoundService
import hu.miridex.milliomos.sound.SoundManager
import hu.miridex.milliomos.sound.SoundManager.SoundType
import hu.miridex.milliomos.sound.SoundPlayer
import hu.miridex.milliomos.views.dialog.DialogListener
import hu.miridex.milliomos.views.dialog.GoogleLoginDialog

import java.util.Collections

import kotlin.math.min

import kotlinx.android.synthetic.main.activity_main.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Keys in the settings preferences file; SAVED_SINGLE_GAME is a key in the saved-game file
 * instead.
 */
val SOUND_ON = "sound_on"
val BG_MUSIC_ON = "bg_music_on"
val DIFFICULTY_INDEX = "difficulty"
val ANSWER_SEC_INDEX = "answer_sec"
val SHOWN_LOGIN_DIALOG = "login_dialog_shown"
val SAVED_SINGLE_GAME = "saved_single_game"

/**
 * Fallbacks returned by the setting getters when a key has never been written.
 */
val SOUND_DEFAULT = true
val BG_MUSIC_DEFAULT = true
val DIFFICULTY_DEFAULT = 1
/**
 * This is an index into ANSWER_SECONDS rather than a duration, so by default maxTimerSec resolves
 * index 2 to 60 seconds.
 */
val ANSWER_SEC_DEFAULT = 2

/**
 * maxTimerSec indexes this array with the stored setting, so only indices 0 to 4 are valid.
 */
val ANSWER_SECONDS = arrayOf(15, 30, 60, 120, 180)

/**
 * onGoodAnswer shows an interstitial on every seventh correct answer, then starts counting again.
 */
val GOOD_ANSWER_COUNT_BEFORE_AD = 7

val ADFREE = "adfree"

/**
 * Names of the three private preferences files opened in onCreate.
 */
val SAVED_GAME_PREFS = "saved_game"
val SETTINGS_PREFS = "settings"
val QUESTION_PREFS = "questions"

val INTERSTITIAL_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID"
private val INTERSTITIAL_TEST_ID = "ca-app-pub-3940256099942544/1033173712"

class MainActivity : AppCompatActivity(), TaskSource, SoundPlayer, DialogListener {

    /**
     * Created while the activity is constructed and shared by the delayed start-up work and the
     * shine loop; onDestroy removes everything still queued on it.
     */
    private val handler = Handler()
    /**
     * shining records that the sweep loop was requested, and shiningPause holds the loop while the
     * activity is paused without ending it.
     */
    private var shining = false
    private var shiningPause = false
    /**
     * Real display width in pixels, used as the end position of the shine sweep.
     */
    private var screenWidth = 0f
    /**
     * Null while sound is off, which turns playSound into a no-op.
     */
    private var soundManager: SoundManager? = null
    private lateinit var backgroundSoundService: BackgroundSoundService
    private lateinit var purchaseHelper: PurchaseHelper
    private lateinit var questionPrefs: SharedPreferences
    private lateinit var savedGamePrefs: SharedPreferences
    private lateinit var settingsPrefs: SharedPreferences
    private lateinit var mDb: SQLiteDatabase
    private var alertDialog: AlertDialog? = null
    /**
     * True from onPause until onResume; startBackgroundSound reads it to decide between starting
     * music and only storing the resource.
     */
    private var inBackground: Boolean = false
    private var goodAnswerCount: Int = 0
    private lateinit var gameHelper: GooglePlayGamesHelper
    /**
     * Mirrors the last value passed to onPlayGamesStateChanged.
     */
    private var signedInGoogle = false

    /**
     * loadInterstitial requests a new ad only while this is null.
     */
    var mInterstitialAd: InterstitialAd? = null

    /**
     * The preferences must be assigned before the soundOn check because its getter reads the
     * lateinit settingsPrefs and would throw otherwise.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val displayMetrics = DisplayMetrics()
        // Real metrics cover the whole display, including system bars, so the sweep can travel
        // across the full screen width.
        windowManager.defaultDisplay.getRealMetrics(displayMetrics)
        screenWidth = displayMetrics.widthPixels.toFloat()

        loadDb()

        backgroundSoundService = BackgroundSoundService(this)
        purchaseHelper = PurchaseHelper(this)

        questionPrefs = applicationContext.getSharedPreferences(QUESTION_PREFS, Context.MODE_PRIVATE)
        settingsPrefs = applicationContext.getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE)
        savedGamePrefs = applicationContext.getSharedPreferences(SAVED_GAME_PREFS, Context.MODE_PRIVATE)

        gameHelper = GooglePlayGamesHelper(this)

        if (soundOn) {
            soundManager = SoundManager(this)
        }

        // Runs 2500 ms after creation; onDestroy removes all handler callbacks, so this does not
        // run after the activity is destroyed.
        handler.postDelayed({
            loadInterstitial()

            purchaseHelper.connectBillingClient()

            showLoginDialogIfNeeded()
        }, 2500)
    }

    /**
     * Any open dialog closes first, and billing starts only if ads are still enabled.
     */
    fun onAskAdFree() {
        dismissAlertDialogIfPresent()
        if (!isAdfree) {
            purchaseHelper.launchBillingFlow()
        }
    }

    fun onAdFreeLoaded() {
        if (!isAdfree) {
            isAdfree = true
        }
    }

    fun onAdFreeSet() {
        isAdfree = true

        Toast.makeText(this, "Sikeresen megszabadultál a reklámoktól! :)", Toast.LENGTH_SHORT).show()
    }

    fun onAdfreeNotSuccessful() {
        Toast.makeText(this, "Hiba történt a reklámmentesítés során!", Toast.LENGTH_SHORT).show()
    }

    /**
     * Offers sign-in only to signed-out users who have never seen the dialog, because
     * showGoogleLoginDialog writes the key first.
     */
    private fun showLoginDialogIfNeeded() {
        if (!gameHelper.isSignedIn()) {
            if (!settingsPrefs.contains(SHOWN_LOGIN_DIALOG)) {
                showGoogleLoginDialog()
            }
        }
    }

    private fun showGoogleLoginDialog() {
        // Writing the flag before showing means a dismissed dialog is never offered again.
        settingsPrefs.edit().putBoolean(SHOWN_LOGIN_DIALOG, true).apply()
        playSound(SoundType.NOTI)

        val view = LayoutInflater.from(this)
            .inflate(R.layout.dialog_login, null) as GoogleLoginDialog
        view.initDialog(this)

        val alertDialog: AlertDialog =
            AlertDialog.Builder(this)
                .setView(view)
                .create()

        showAlertDialog(alertDialog)
    }

    override fun dialogBackButtonTap() {
        playSound(SoundType.CLICK)

        dismissAlertDialogIfPresent()
    }

    fun loadInterstitial() {
        if (!isAdfree && mInterstitialAd == null) {
            var adRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                this,
                INTERSTITIAL_ID,
                adRequest,
                MainActivityLoadInterstitialClosure(this)
            )
        }
    }

    /**
     * On the seventh call showAd runs and the counter returns to 0, even when no ad is ready or
     * the user is ad-free.
     */
    fun onGoodAnswer() {
        goodAnswerCount++
        if (goodAnswerCount == GOOD_ANSWER_COUNT_BEFORE_AD) {
            showAd()
            goodAnswerCount = 0
        }
    }

    /**
     * If no ad is loaded yet, this starts loading one for the next trigger instead of showing
     * anything.
     */
    private fun showAd() {
        if (isAdfree) {
            return
        }

        if (mInterstitialAd != null) {
            mInterstitialAd!!.show(this)
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.")
            loadInterstitial()
        }
    }

    /**
     * The view starts left of the screen by its own width; it becomes visible and the first sweep
     * starts from a task posted to the view's queue.
     */
    fun startShining() {
        if (shining) {
            return
        }

        shining = true

        shineView.translationX = -shineView.width.toFloat()
        shineView.post {
            shineView.visibility = View.VISIBLE
            shine()
        }
    }

    /**
     * Removing the queued runnable and hiding the view ends the loop; a later startShining can
     * begin it again.
     */
    fun stopShining() {
        if (!shining) {
            return
        }

        shining = false
        handler.removeCallbacks(shiningRunnable)
        shineView.visibility = View.INVISIBLE
    }

    /**
     * Kept as one instance so that removeCallbacks can find the same runnable that postDelayed
     * queued.
     */
    private val shiningRunnable: Runnable = Runnable { shine() }

    /**
     * Each pass slides the view to screenWidth over 900 ms, moves it back off-screen at the end,
     * and schedules the next pass 8000 ms later. It does nothing while stopped or paused.
     */
    private fun shine() {
        if (shining && !shiningPause) {
            shineView.animate().cancel()
            shineView.animate()
                .translationX(screenWidth)
                .setDuration(900)
                .withEndAction {
                    shineView.translationX = -shineView.width.toFloat()
                }

            // Clearing the queue first keeps only one pending pass when both onResume and the
            // runnable call shine.
            handler.removeCallbacks(shiningRunnable)
            handler.postDelayed(shiningRunnable, 8000)
        }
    }

    /**
     * While the activity is in the background only the resource is stored; otherwise playback
     * starts at once. Nothing happens when music is off.
     */
    fun startBackgroundSound(res: Int) {
        if (!bgMusicOn) {
            return
        }

        if (inBackground) {
            Log.d("DEBUG", "set bg sound res")
            backgroundSoundService.setRes(res)
        } else {
            backgroundSoundService.start(res)
        }
    }

    fun stopBackgroundSound() {
        backgroundSoundService.destroy()
    }

    /**
     * Restarts music and sound effects, resumes the shine loop after 500 ms, and attempts a silent
     * Play Games sign-in on every resume.
     */
    override fun onResume() {
        super.onResume()
        inBackground = false
        if (bgMusicOn) {
            backgroundSoundService.play()
        }

        soundManager?.create()

        if (shining) {
            shiningPause = false
            handler.postDelayed({ shine() }, 500)
        }

        gameHelper.signInSilently()
    }

    /**
     * Releases the audio, and the shine loop is suspended rather than stopped so onResume can
     * continue it.
     */
    override fun onPause() {
        super.onPause()
        inBackground = true

        backgroundSoundService.release()
        soundManager?.release()

        if (shining) {
            shiningPause = true
            handler.removeCallbacks(shiningRunnable)
        }
    }

    /**
     * updateDataBase runs before the readable handle is opened, and that handle is closed in
     * onDestroy.
     */
    private fun loadDb() {
        var myDbHelper = DatabaseHelper(this)
        myDbHelper.updateDataBase()
        mDb = myDbHelper.readableDatabase
        Log.d("DEBUG", "Loaded database!")
    }

    /**
     * The queue for a level is a JSON array stored under "level<n>". Its head is removed and
     * returned, and the rest is written back: a stored [5,2,9] returns 5 and leaves [2,9]. A
     * missing or empty queue is refilled through createQuestionsArray, and a JSON error yields 0.
     */
    protected fun getNextIndexFromLevel(originalLevel: Int): Int {
        var level = convertLevel(originalLevel)
        var key = "level$level"
        return if (questionPrefs.contains(key)) {
            try {
                var jsonArrayString = questionPrefs.getString(key, "")
                val currentQuestions = JSONArray(jsonArrayString)

                if (currentQuestions.length() == 0) {
                    createQuestionsArray(level)
                } else {
                    val index = currentQuestions.getInt(0)
                    currentQuestions.remove(0)
                    questionPrefs.edit().putString(key, currentQuestions.toString()).apply()
                    return index
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                0
            }
        } else {
            createQuestionsArray(level)
        }
    }

    // Maps the game level to a question level according to the chosen difficulty.
    private fun convertLevel(originalLevel: Int): Int {
        // At difficulty 0, level 9 gives 4. At difficulty 2, level 9 gives min(14, 4+7)=11, and
        // level 15 gives min(14, 7+7)=14. Any index above 2 takes the last branch.
        return when (difficultySettingsIndex) {
            0 -> originalLevel / 2
            1 -> originalLevel
            else -> {
                min(14, originalLevel / 2 + 7)
            }
        }
    }

    /**
     * Only the one dialog held in the field is tracked, so closing it has no effect on any other
     * dialog.
     */
    public fun dismissAlertDialogIfPresent() {
        if (alertDialog != null && alertDialog!!.isShowing) {
            alertDialog!!.dismiss()
        }
    }

    /**
     * Showing a new dialog first closes the current one, so at most one tracked dialog is visible.
     */
    fun showAlertDialog(alertDialog: AlertDialog) {
        dismissAlertDialogIfPresent()
        this.alertDialog = alertDialog
        this.alertDialog!!.show()
    }

    /**
     * The game level is converted by difficulty and the next queued index is taken before the row
     * is read from the database.
     */
    override fun getNextTask(level: Int): Task? {
        val nextIndexFromLevel: Int = getNextIndexFromLevel(level)
        return Table.getTask(mDb, nextIndexFromLevel)
    }

    var isAdfree: Boolean
        get() = settingsPrefs.getBoolean(ADFREE, false)
        set(isAdfree) {
            settingsPrefs.edit().putBoolean(ADFREE, isAdfree).apply()
        }

    /**
     * Turning sound off releases and drops the manager; turning it on builds and creates a new one
     * right away.
     */
    var soundOn: Boolean
        get() = settingsPrefs.getBoolean(SOUND_ON, SOUND_DEFAULT)
        set(soundOn) {
            settingsPrefs.edit().putBoolean(SOUND_ON, soundOn).apply()
            if (!soundOn) {
                soundManager?.release()
                soundManager = null
            } else {
                soundManager = SoundManager(this)
                soundManager!!.create()
            }
        }

    /**
     * Only saves the flag; music is not stopped or started here, only checked by
     * startBackgroundSound and onResume.
     */
    var bgMusicOn: Boolean
        get() = settingsPrefs.getBoolean(BG_MUSIC_ON, BG_MUSIC_DEFAULT)
        set(bgMusicOn) {
            settingsPrefs.edit().putBoolean(BG_MUSIC_ON, bgMusicOn).apply()
        }

    var answerSecondSettingsIndex: Int
        get() = settingsPrefs.getInt(ANSWER_SEC_INDEX, ANSWER_SEC_DEFAULT)
        set(index) {
            settingsPrefs.edit().putInt(ANSWER_SEC_INDEX, index).apply()
        }

    var difficultySettingsIndex: Int
        get() = settingsPrefs.getInt(DIFFICULTY_INDEX, DIFFICULTY_DEFAULT)
        set(index) {
            settingsPrefs.edit().putInt(DIFFICULTY_INDEX, index).apply()
        }

    override val maxTimerSec: Int
        get() = ANSWER_SECONDS[answerSecondSettingsIndex]

    fun hasSavedGame() = savedGamePrefs.contains(SAVED_SINGLE_GAME)

    /**
     * getString cannot return null here because the key was checked just before.
     */
    fun getSavedGame(): SingleGame? =
        if (savedGamePrefs.contains(SAVED_SINGLE_GAME)) {
            val string: String = savedGamePrefs.getString(SAVED_SINGLE_GAME, null)!!
            val jsonObject = JSONObject(string)
            createGame(jsonObject)
        } else null

    fun saveGame(game: SingleGame) {
        savedGamePrefs.edit()
            .putString(SAVED_SINGLE_GAME, game.createJson().toString())
            .apply()
    }

    /**
     * commit writes synchronously when the caller needs the removal to be on disk at once, and
     * apply writes in the background. Returns false if there was no saved game.
     */
    fun removeSavedGame(immediately: Boolean): Boolean {
        if (savedGamePrefs.contains(SAVED_SINGLE_GAME)) {
            val editor = savedGamePrefs.edit().remove(SAVED_SINGLE_GAME)
            if (immediately) {
                editor.commit()
            } else {
                editor.apply()
            }
            return true
        }
        return false
    }

    /**
     * Shuffles all indices for the level, returns the first and stores the rest as that level's
     * queue. For example, [1,2,3] shuffled to [3,1,2] returns 3 and stores [1,2]. No indices means
     * 0 is returned and nothing is stored.
     */
    protected fun createQuestionsArray(level: Int): Int {
        var index = 0
        var indices = Table.getAllIndices(mDb, level)
        if (indices != null && indices.size != 0) {
            Collections.shuffle(indices)

            index = indices.removeAt(0)
            val array = JSONArray()
            for (i in indices) {
                array.put(i)
            }
            questionPrefs.edit().putString("level$level", array.toString()).apply()
        }
        return index
    }

    /**
     * Pending handler work is cleared before the database closes, so a queued callback cannot run
     * after the activity is destroyed.
     */
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        mDb.close()
        super.onDestroy()
    }

    override fun playSound(soundType: SoundType) {
        soundManager?.playSoundEffect(soundType)
    }

    /**
     * Only sign-in results are passed on; the achievement and leaderboard screens use another
     * request code.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        if (requestCode == gameHelper.RC_SIGN_IN) {
            gameHelper.onActivityResult(requestCode, resultCode, intent)
        }
    }

    fun onSignInButtonClicked() {
        gameHelper.onSignInButtonClicked()
    }

    fun onSignOutButtonClicked() {
        gameHelper.onSignOutButtonClicked()
    }

    fun showAchievements() {
        gameHelper.onShowAchievementsRequested()
    }

    fun showLeaderboards() {
        gameHelper.onShowLeaderboardsRequested()
    }

    /**
     * The new state reaches the fragment only when the primary navigation fragment is a
     * ResultsFragment; other screens ignore it.
     */
    fun onPlayGamesStateChanged(signedIn: Boolean) {
        signedInGoogle = signedIn

        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        val primary = navHostFragment!!.childFragmentManager.primaryNavigationFragment
        (primary as? ResultsFragment)?.onGoogleStateChanged(signedIn)
    }

    fun isSignedIn() = signedInGoogle

    /**
     * Pushes only when the stats function returns a positive value.
     */
    fun onGoogleGameCountLoaded(gameCount: Long) {
        val toPush = onGoogleGameCountLoadedStats(gameCount, this)
        if (toPush > 0) {
            gameHelper.pushGameCount(toPush)
        }
    }

    /**
     * The score goes to the stats function in thousands and comes back scaled up again: 12345
     * becomes 12, and a returned 15 is pushed as 15000. Any remainder below 1000 is dropped.
     */
    fun onGoogleScoreLoaded(score: Long) {
        val thousand = 1000L
        val toPush = onGoogleScoreLoadedStats(score / thousand, this)

        if (toPush > 0L) {
            gameHelper.pushScore(toPush * thousand)
        }
    }

    fun getGoogleUsername(): String? = gameHelper.getDisplayName()

    /**
     * Unlike onPlayGamesStateChanged, a failure to reach the fragment is caught and only printed.
     */
    fun onHasGoogleUsername(name: String) {
        try {
            val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
            val primary = navHostFragment!!.childFragmentManager.primaryNavigationFragment
            (primary as? ResultsFragment)?.onHasGoogleName(name)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onFinishedGame(allScoreSumLocal: Long, allGameCount: Int, game: SingleGame) {
        // Local sums are multiplied by 1000 before they reach the leaderboard, the inverse of the
        // division in onGoogleScoreLoaded.
        gameHelper.onFinishedGame(allScoreSumLocal * 1000, allGameCount, game)

    }
}
