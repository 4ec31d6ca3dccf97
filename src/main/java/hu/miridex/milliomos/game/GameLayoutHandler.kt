/*
 * Runs the quiz game screen for a SingleGame: it copies game state into the views and turns timer
 * and button events into calls on GameFragment. Construction fills the host image, question,
 * answers and help buttons and attaches listeners; showGame then fades out a covering image,
 * reveals the answers one by one, and only then starts the timer and unblocks touches. An answer
 * click or a timeout blocks input, marks and blinks the right answer, and after handler delays
 * reports the result to the fragment. game.chosenAnswer is shared state: -1 means no answer is
 * pending, and several entry points return early while it holds an index.
 */
package hu.miridex.milliomos.game

import android.os.Handler
import android.view.View
import android.view.animation.CycleInterpolator
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import hu.miridex.milliomos.R
import hu.miridex.milliomos.data.strings.getHostTextAfterHelp
import hu.miridex.milliomos.data.strings.getHostTextBadAnswer
import hu.miridex.milliomos.data.strings.getHostTextBeforeNextQuestion
import hu.miridex.milliomos.data.strings.getHostTextChosenAnswer
import hu.miridex.milliomos.data.strings.getHostTextGoodAnswer
import hu.miridex.milliomos.data.strings.getHostTextIfLateToAnswer
import hu.miridex.milliomos.data.strings.getHostTextTimeOver
import hu.miridex.milliomos.logic.HalfHelp
import hu.miridex.milliomos.logic.SingleGame
import hu.miridex.milliomos.sound.SoundManager
import hu.miridex.milliomos.views.AnswerButton
import hu.miridex.milliomos.views.Timer
import hu.miridex.milliomos.views.TimerListener

/**
 * @property fragment [GameFragment]
 * @property view rootView
 * @property game [SingleGame]
 * @property handler used for delayed UI actions
 */
class GameLayoutHandler(
    private val fragment: GameFragment,
    private val view: View,
    private val game: SingleGame,
    private val handler: Handler
) : TimerListener {

    /**
     * Runs at construction, so every view id used below must already exist in the passed view;
     * listeners are attached only after texts and help states are set.
     */
    init {
        prepareViews()
        prepareGame()
        addListeners()
    }

    fun showGame() {
        val mainLayout = view.findViewById<ConstraintLayout>(R.id.mainLayout)
        // The transition is saved and removed so that the cover fade does not trigger layout
        // animations; it is restored in the end action, after hiderImage is GONE.
        val originalLayoutTransition = mainLayout.layoutTransition
        view.findViewById<ConstraintLayout>(R.id.mainLayout).layoutTransition = null
        view.findViewById<AppCompatImageView>(R.id.hiderImage).animate().setDuration(HIDE_UPPER_LAYER).alpha(0f)
            .withEndAction {
                view.findViewById<AppCompatImageView>(R.id.hiderImage).visibility =
                    View.GONE
                view.findViewById<ConstraintLayout>(R.id.mainLayout).layoutTransition =
                    originalLayoutTransition
                showAnswersAfterOneAnother() // will set user interaction to true after animation end
            }
    }

    /**
     * Puts the opaque cover back and rebuilds the round behind it with layout transitions off, so
     * the changes appear instantly; showGame is then needed to reveal the screen again.
     */
    fun onRestart() {
        val tmpTransition = view.findViewById<ConstraintLayout>(R.id.mainLayout).layoutTransition
        view.findViewById<ConstraintLayout>(R.id.mainLayout).layoutTransition = null
        view.findViewById<AppCompatImageView>(R.id.hiderImage).visibility = View.VISIBLE
        view.findViewById<AppCompatImageView>(R.id.hiderImage).alpha = 1f
        view.findViewById<AppCompatImageView>(R.id.personImage)
            .setImageResource(HOST_IMAGES_RES[game.hostIndex])
        prepareNextRound()
        prepareHelpButtons()
        view.findViewById<ConstraintLayout>(R.id.mainLayout).layoutTransition = tmpTransition
    }

    fun showAnswersAfterOneAnother() {
        // Answer i appears at (i + 1) * ANSWER_SHOW_DELAY, so with a delay of d the four answers
        // show at d, 2d, 3d and 4d; onQuestionShown runs at SHOW_ANSWERS_FULL_DELAY, on its own
        // schedule.
        for (i in 0..3) {
            handler.postDelayed({
                getAnswerButtons()[i].showAnswerText()
            }, ANSWER_SHOW_DELAY + i * ANSWER_SHOW_DELAY)
        }
        handler.postDelayed({
            onQuestionShown()
        }, SHOW_ANSWERS_FULL_DELAY)
    }

    private fun onQuestionShown() {
        // chosenAnswer can already hold an index here, such as one stored by answerButtonClicked
        // before a restart; it is reset to -1 first because answerButtonClicked ignores clicks
        // while it is not -1, then the click is replayed through the button listener.
        if (getUserChosenIndex() > -1) {
            // something was clicked while question showing, emulate clicking
            val tmpIndex = getUserChosenIndex()
            setUserChosenIndex(-1)
            getAnswerButtons()[tmpIndex].performClick()
        } else {
            // START TIMER and give user interaction.
            view.findViewById<Timer>(R.id.timerTextView).start()
            setUserInteraction(true)
        }
    }

    private fun prepareViews() {
        view.findViewById<AppCompatImageView>(R.id.personImage)
            .setImageResource(HOST_IMAGES_RES[game.hostIndex])
        hostSaying(getHostTextBeforeNextQuestion(game.currentQuestionIndex, true))
        // The Timer receives this object as its listener and starts from game.timerState, which
        // timerSeconds keeps updated and saved.
        view.findViewById<Timer>(R.id.timerTextView).prepare(handler, this, game.timerState)
    }

    fun hostSaying(text: String) {
        view.findViewById<AppCompatTextView>(R.id.hostText).text = text
    }

    /**
     * Unlike prepareGame, this also resets the answer backgrounds and the timer, hides the stop
     * button on the first question and sets the host text; it neither starts the timer nor
     * unblocks input.
     */
    fun prepareNextRound() {
        getAnswerButtons().forEach(AnswerButton::setBackForNextRound) // set background for answer buttons

        // reset Timer
        view.findViewById<Timer>(R.id.timerTextView).reset(game.timerState)

        // prepare next quiz, set question and answer texts
        initQuestion()
        // show the stop button only from the second question on
        if (game.currentQuestionIndex > 0) view.findViewById<AppCompatTextView>(R.id.stopButton).visibility =
            View.VISIBLE
        else view.findViewById<AppCompatTextView>(R.id.stopButton).visibility =
            View.GONE
        hostSaying(getHostTextBeforeNextQuestion(game.currentQuestionIndex, false))
        view.findViewById<AppCompatTextView>(R.id.questionDefinitionTextView).text =
            GameLayoutHelper.getQuestionDesc(game)
    }

    /**
     * The stop button is only ever made visible here, never hidden, so on the first question it
     * keeps its layout visibility.
     */
    private fun prepareGame() {
        // prepare next quiz, set question and answer texts
        initQuestion()
        // show the stop button only from the second question on
        if (game.currentQuestionIndex > 0) view.findViewById<AppCompatTextView>(R.id.stopButton).visibility =
            View.VISIBLE
        view.findViewById<AppCompatTextView>(R.id.questionDefinitionTextView).text =
            GameLayoutHelper.getQuestionDesc(game)
        prepareHelpButtons()
    }

    private fun prepareHelpButtons() {
        // set half button
        setHelpButton(
            !game.halfUsed,
            view.findViewById(R.id.halfHelp),
            view.findViewById(R.id.halfHelpCross)
        )
        // set phone button
        setHelpButton(
            !game.phoneUsed,
            view.findViewById(R.id.phoneHelp),
            view.findViewById(R.id.phoneHelpCross)
        )
        // set audience button
        setHelpButton(
            !game.audienceHelpUsed,
            view.findViewById(R.id.audienceHelp),
            view.findViewById(R.id.audienceHelpCross)
        )
    }

    /**
     * Assumes currentTask.answers has at least four entries; texts are set hidden and each button
     * also gets its position index.
     */
    private fun initQuestion() {
        // set question text
        view.findViewById<AppCompatTextView>(R.id.questionTextView).text =
            game.currentTask.question
        // set 4 answers
        for (i in 0..3) {
            getAnswerButtons()[i].setAnswerTextHidden(game.currentTask.answers[i], i)
        }
    }

    /**
     * The cross overlay is shown exactly when the help is not available.
     */
    private fun setHelpButton(enable: Boolean, helpView: View, crossedView: View) {
        helpView.isEnabled = enable
        crossedView.visibility = if (enable) View.GONE else View.VISIBLE
    }

    /**
     * Ignored when the game is not running or an answer is already chosen, so a timeout that races
     * a click does nothing; otherwise the timeout ends as a wrong answer after WRONG_ANSWER_DELAY.
     */
    override fun timeOver() {
        if (game.inGame && getUserChosenIndex() == -1) {
            // time is over with no answer chosen
            fragment.stopBackgroundMusic()
            fragment.playSound(SoundManager.SoundType.ALARM)
            fragment.hideDialogsIfPresent()
            setUserInteraction(false)
            blinkRightAnswer()
            hostSaying(getHostTextTimeOver())
            handler.postDelayed({
                fragment.wrongAnswerChosen()
            }, WRONG_ANSWER_DELAY)
        }
    }

    override fun timeShort() {
        fragment.playSound(SoundManager.SoundType.NOTI)
        hostSaying(getHostTextIfLateToAnswer(game))
    }

    override fun timerTick() {
        fragment.playSound(SoundManager.SoundType.TICK)
    }

    /**
     * Every seconds update is written to the game and saved, so a restored screen resumes the
     * timer from the remaining time.
     */
    override fun timerSeconds(seconds: Int) {
        game.timerState = seconds
        fragment.saveGame()
    }

    /**
     * inGame is read once at the start; when it is false the click only reveals the right answer:
     * no save, no host text, a fixed 250 ms delay and removeNotifyStopRunnable is called.
     */
    fun answerButtonClicked(answerIndex: Int) {
        if (getUserChosenIndex() != -1) return
        val inGame = game.inGame
        fragment.hideDialogsIfPresent()
        fragment.stopBackgroundMusic()
        fragment.playSound(SoundManager.SoundType.CHOOSE)
        // set chosenAnswer field
        setUserInteraction(false)
        // Set before saveGame so that the saved state records the chosen answer.
        setUserChosenIndex(answerIndex)
        if (inGame) {
            fragment.saveGame()
        }
        stopTimer()
        // mark chosen answer as orange
        getAnswerButtons()[answerIndex].markOrange()
        // host text saying
        if (inGame) {
            hostSaying(getHostTextChosenAnswer(getUserChosenIndex()))
        }
        if (!inGame) {
            fragment.removeNotifyStopRunnable()
        }
        val chosenRight = getUserChosenIndex() == game.getRightAnswerIndex()
        val handlerPostDelay = (if (inGame) MARK_ANSWER_DURATION else 250L)
        handler.postDelayed({
            if (inGame) {
                fragment.playSound(if (chosenRight) goodAnswerSoundRes() else SoundManager.SoundType.WRONG_ANSWER)
                hostSaying(if (chosenRight) getHostTextGoodAnswer() else getHostTextBadAnswer(game.getRightAnswerIndex()))
            }
            // then blink
            blinkRightAnswer()
        }, handlerPostDelay)
        // then after blink, do the required...
        handler.postDelayed({
            // Runs after handlerPostDelay plus the show time plus PLUS_DELAY: a right answer on
            // question index 3 waits MARK_ANSWER_DURATION + SHOW_RIGHT_ANSWER_DURATION_SHORT +
            // PLUS_DELAY, from index 5 on the LONG duration is used, and a wrong answer waits
            // WRONG_ANSWER_DELAY instead. Resetting chosenAnswer to -1 lets clicks and timeouts
            // act again.
            setUserChosenIndex(-1)
            doAfterAnswerShow(chosenRight)
        }, handlerPostDelay + (if (chosenRight) (if (game.currentQuestionIndex < 5) SHOW_RIGHT_ANSWER_DURATION_SHORT else SHOW_RIGHT_ANSWER_DURATION_LONG) else WRONG_ANSWER_DELAY) + PLUS_DELAY)
    }

    /**
     * Question indexes 0 to 3 give L1, 4 to 8 give L2 and 9 or more give L3; for example, index 4
     * plays GOOD_ANSWER_L2.
     */
    private fun goodAnswerSoundRes(): SoundManager.SoundType {
        return when (game.currentQuestionIndex) {
            in 0..3 -> SoundManager.SoundType.GOOD_ANSWER_L1
            in 4..8 -> SoundManager.SoundType.GOOD_ANSWER_L2
            else -> SoundManager.SoundType.GOOD_ANSWER_L3
        }
    }

    /**
     * When the game is no longer running, onStopChooseReady is called whatever rightAnswer holds.
     */
    fun doAfterAnswerShow(rightAnswer: Boolean) {
        if (!game.inGame) {
            // user chose to stop
            fragment.onStopChooseReady()
            return
        }
        if (rightAnswer) fragment.goodAnswerChosen()
        else fragment.wrongAnswerChosen()
    }

    /**
     * Allowed only while the game runs and no answer is pending; touches are blocked before the
     * stop dialog is shown, and nothing here unblocks them again.
     */
    fun userStop() {
        if (!game.inGame || getUserChosenIndex() != -1) return
        setUserInteraction(false)
        fragment.showStopDialog()
    }

    fun stopTimer() {
        view.findViewById<Timer>(R.id.timerTextView).stop()
    }

    /**
     * @param enable true hides the screen blocker,
     * false shows it to block touches on the screen
     */
    fun setUserInteraction(enable: Boolean) {
        view.findViewById<View>(R.id.screenBlocker).visibility = if (enable) View.GONE else View.VISIBLE
    }

    private fun addListeners() {
        view.findViewById<AppCompatImageView>(R.id.exitButton).setOnClickListener {
            fragment.playSound(SoundManager.SoundType.CLICK)
            fragment.exitGame()
        }
        view.findViewById<AppCompatTextView>(R.id.stopButton).setOnClickListener {
            userStop()
        }
        view.findViewById<AppCompatTextView>(R.id.halfHelp).setOnClickListener {
            fragment.useHalfHelp()
        }
        view.findViewById<AppCompatImageView>(R.id.audienceHelp).setOnClickListener {
            fragment.useAudienceHelp()
        }
        view.findViewById<AppCompatImageView>(R.id.phoneHelp).setOnClickListener {
            fragment.usePhoneHelp()
        }
        // Add listeners for answerButtons array
        getAnswerButtons().forEachIndexed { index, answerButton ->
            answerButton.setOnClickListener {
                answerButtonClicked(index)
            }
        }
    }

    /**
     * Disables the two answer buttons at the indexes carried by HalfHelp; both must be within 0 to
     * 3.
     */
    fun useHalfHelp(halfHelp: HalfHelp) {
        val buttons = arrayOf(
            getAnswerButtons()[halfHelp.hideButton0],
            getAnswerButtons()[halfHelp.hideButton1]
        )
        buttons.forEach { it.disableOnHalfHelp() }
    }

    /**
     * The index follows the order of getHelpButtons and getHelpButtonCrosses: 0 is half, 1 is
     * phone and 2 is audience. The cross fades in from transparent over 500 ms.
     */
    fun showHelpUsed(index: Int) {
        hostSaying(getHostTextAfterHelp())
        getHelpButtons()[index].isEnabled = false
        getHelpButtonCrosses()[index].apply {
            alpha = 0f
            visibility = View.VISIBLE
            animate().alpha(1f).setDuration(500L)
        }
    }

    /**
     * CycleInterpolator(2f) makes the scale swing out and back twice within 700 ms and end at its
     * start value; the end action sets the button's animator back to a linear interpolator for its
     * later animations.
     */
    fun pulseButtons() {
        getAnswerButtons().forEach { answerButton ->
            answerButton.animate().scaleY(1.06f).scaleX(1.06f).setDuration(700)
                .setInterpolator(CycleInterpolator(2f)).withEndAction {
                    answerButton.animate().setInterpolator(LinearInterpolator())
                }
        }
    }

    /**
     * Uses currentTask.rightAnswerIndex directly, while answerButtonClicked compares against
     * game.getRightAnswerIndex().
     */
    private fun blinkRightAnswer() {
        getAnswerButtons()[game.currentTask.rightAnswerIndex].blinkRightAnswer()
    }

    private fun getHelpButtons(): Array<View> {
        return arrayOf(
            view.findViewById(R.id.halfHelp),
            view.findViewById(R.id.phoneHelp),
            view.findViewById(R.id.audienceHelp)
        )
    }

    private fun getHelpButtonCrosses(): Array<View> {
        return arrayOf(
            view.findViewById(R.id.halfHelpCross),
            view.findViewById(R.id.phoneHelpCross),
            view.findViewById(R.id.audienceHelpCross)
        )
    }

    /**
     * The array position is the answer index; the views are looked up again on each call.
     */
    private fun getAnswerButtons(): Array<AnswerButton> {
        return arrayOf(
            view.findViewById(R.id.answerButton0),
            view.findViewById(R.id.answerButton1),
            view.findViewById(R.id.answerButton2),
            view.findViewById(R.id.answerButton3)
        )
    }

    /**
     * Stored in SingleGame, so it is saved with the game; -1 means no answer is chosen.
     */
    private fun getUserChosenIndex() = game.chosenAnswer

    private fun setUserChosenIndex(value: Int) {
        game.chosenAnswer = value
    }
}
