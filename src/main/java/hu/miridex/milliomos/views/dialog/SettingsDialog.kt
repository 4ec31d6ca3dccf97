/*
 * A settings panel built on a LinearLayout whose child views come from an inflated layout.
 * initDialog fills two spinners and two switches with stored values, hides or wires the ad-free
 * button, and then forwards each user change to a SettingsDialogListener. Stored values are
 * written to the widgets before any change listener is attached, so only later user edits reach
 * the listener.
 */
package hu.miridex.milliomos.views.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat

import hu.miridex.milliomos.R
import hu.miridex.milliomos.sound.SoundManager

class SettingsDialog : LinearLayout {

    /**
     * Read by the back and ad-free button handlers at tap time, while the spinners and switches
     * call the listener passed to initDialog, so reassigning this field redirects only those two
     * buttons.
     */
    var dialogListener: SettingsDialogListener? = null

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Must run after the layout holding these ids is inflated into this view. secondSetting and
     * difficultySetting are positions in the answer_sec and difficulty string arrays, so each must
     * fall inside its array.
     */
    fun initDialog(
        listener: SettingsDialogListener,
        secondSetting: Int,
        difficultySetting: Int,
        soundOn: Boolean,
        bgMusicOn: Boolean,
        isAdFree: Boolean
    ) {
        dialogListener = listener
        findViewById<AppCompatTextView>(R.id.backButton).setOnClickListener { dialogListener?.dialogBackButtonTap() }
        if (isAdFree) {
            // When ad-free, the button is removed from the layout and never gets a click handler.
            findViewById<AppCompatTextView>(R.id.adfreeButton).visibility = View.GONE
        } else {
            findViewById<AppCompatTextView>(R.id.adfreeButton).setOnClickListener { dialogListener?.adfreeButtonTap() }
        }
        ArrayAdapter.createFromResource(
            context,
            R.array.answer_sec, R.layout.spinner_item
        ).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_item_dropdown)
            findViewById<AppCompatSpinner>(R.id.secondSpinner).setAdapter(adapter)
        }
        // The stored position is applied while no item listener is attached, so this call cannot
        // report it back as a change.
        findViewById<AppCompatSpinner>(R.id.secondSpinner).setSelection(secondSetting, false)
        findViewById<AppCompatSpinner>(R.id.secondSpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Each pick plays a tick and then reports the raw position, so choosing the third
                // entry sends 2.
                listener.playSound(SoundManager.SoundType.TICK)
                listener.answerSecondSettingChanged(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        ArrayAdapter.createFromResource(
            context,
            R.array.difficulty, R.layout.spinner_item
        ).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_item_dropdown)
            findViewById<AppCompatSpinner>(R.id.difficultySpinner).setAdapter(adapter)
        }
        findViewById<AppCompatSpinner>(R.id.difficultySpinner).setSelection(difficultySetting, false)
        findViewById<AppCompatSpinner>(R.id.difficultySpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                listener.playSound(SoundManager.SoundType.TICK)
                listener.difficultySettingChanged(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        // Checked state is set before the change listener is attached, so the initial value is not
        // echoed to the listener.
        findViewById<SwitchCompat>(R.id.bgMusicSwitch).isChecked = bgMusicOn
        findViewById<SwitchCompat>(R.id.bgMusicSwitch).setOnCheckedChangeListener { _, checked ->
            listener.bgMusicSettingChanged(checked)
        }
        findViewById<SwitchCompat>(R.id.soundSwitch).isChecked = soundOn
        findViewById<SwitchCompat>(R.id.soundSwitch).setOnCheckedChangeListener { _, checked ->
            listener.soundSettingChanged(checked)
        }
    }

}
