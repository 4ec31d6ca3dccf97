package hu.miridex.milliomos.cheque

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import hu.miridex.milliomos.MainActivity
import hu.miridex.milliomos.MainViewModel
import hu.miridex.milliomos.R
import hu.miridex.milliomos.data.LEVEL_AMOUNT_STRINGS
import hu.miridex.milliomos.sound.SoundManager.SoundType

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size

/**
 * The Cheque Fragment is responsible for showing the won amount.
 * After 9. question it also displays a [nl.dionsegijn.konfetti.KonfettiView] if the user got that far
 *
 * It also has a "Play Again" button which leads back to the Game Fragment to play
 * and a "Quit" button which leads back to the main screen
 */
class ChequeFragment : Fragment() {

    /**
     * The index of the amount that we won in [LEVEL_AMOUNT_STRINGS]
     */
    var amountIndex = 0

    //The android handler, used for postDelay calls
    val handler = Handler()

    //We get the mainActivity by casting the fragment's activity
    //It is null if the fragment is not attached to a MainActivity
    val mActivity: MainActivity?
        get() = activity as? MainActivity


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_cheque, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        //Reading out the won amount from the view model
        val viewModel = ViewModelProvider(requireActivity())[MainViewModel::class.java]
        amountIndex = viewModel.wonAmountIndex

        //If somehow we still got -1 as the amount index we handle it as an error
        if(amountIndex == -1) {
            findNavController().navigate(R.id.action_ChequeFragment_to_StartFragment)
            // Returns before the listeners and texts are set up, since LEVEL_AMOUNT_STRINGS[-1]
            // would throw.
            return
        }

        //PlayAgain button
        requireView().findViewById<AppCompatTextView>(R.id.newGameButton).setOnClickListener {
            mActivity?.stopBackgroundSound()
            mActivity?.playSound(SoundType.CLICK)
            // navigate throws if the current destination no longer has this action, for example
            // after a quick second tap, so the error is only logged.
            try {
                findNavController().navigate(R.id.action_ChequeFragment_to_GameFragment)
            } catch(e: Exception) {
                e.printStackTrace()
            }
        }

        //Back button
        requireView().findViewById<AppCompatTextView>(R.id.backButton).setOnClickListener {
            mActivity?.stopBackgroundSound()
            mActivity?.playSound(SoundType.CLICK)
            try {
                findNavController().navigate(R.id.action_ChequeFragment_to_StartFragment)
            } catch(e: Exception) {
                e.printStackTrace()
            }
        }

        //We build the congratulations string
        val wonAmountString = LEVEL_AMOUNT_STRINGS[amountIndex] + (if(!resources.getBoolean(R.bool.is_landscape)) "\n" else ". ") + "GRATULÁLUNK!"

        //Setting up the won sum to the TextView
        requireView().findViewById<AppCompatTextView>(R.id.wonSumText).text = wonAmountString

        //Getting the current date
        val dateString = SimpleDateFormat("yyyy.MM.dd.", Locale.getDefault()).format(Date())

        //Set the date to the TextView
        requireView().findViewById<AppCompatTextView>(R.id.dateText).text = dateString

        //Starts to show the KonfettiView if we reached a certain point
        if(amountIndex > 8) {
            //The confetti is started after a one second delay
            handler.postDelayed(
                { startKonfetti(view) }, 1_000L
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // A new random track is picked on every resume, so coming back to this screen can change
        // the music.
        mActivity?.startBackgroundSound(bgMusicResources.random())
    }

    /**
     * Starts showing the [nl.dionsegijn.konfetti.KonfettiView]
     */
    private fun startKonfetti(mainView: View) {
        mActivity?.playSound(SoundType.APPLAUSE)
        requireView().findViewById<KonfettiView>(R.id.konfettiView).visibility = View.VISIBLE
        val konfetti = requireView().findViewById<KonfettiView>(R.id.konfettiView)
        konfetti.build()
            .addColors(
                mainView.resources.getColor(R.color.confetti_color_0),
                mainView.resources.getColor(R.color.confetti_color_1),
                mainView.resources.getColor(R.color.confetti_color_2),
                mainView.resources.getColor(R.color.confetti_color_3)
            )
            .setDirection(0.0, 359.0)
            .setSpeed(1f, 5f)
            .setFadeOutEnabled(true)
            .setTimeToLive(2000L)
            .addShapes(Shape.Square, Shape.Circle)
            .addSizes(Size(12, 5f))
            .setPosition(-50f, mainView.width + 50f, -50f, -50f)
            .streamFor(300, 10_000L)
    }

    override fun onDestroy() {
        // Drops the pending confetti start so it cannot run after the fragment is destroyed, when
        // requireView would throw.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
