/*
 * Custom layout that shows locally stored game statistics: a games-played label, a total winnings
 * label and fifteen per-level lines. initialize loads stats via getStats for the fragment's
 * activity, fills both sections, and hooks the clear button to the fragment's dialog. onClearStats
 * redraws the same views from zero stats.
 */
package hu.miridex.milliomos.results.tabs

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import hu.miridex.milliomos.MainActivity
import hu.miridex.milliomos.R
import hu.miridex.milliomos.results.ResultsFragment
import hu.miridex.milliomos.results.Stats
import hu.miridex.milliomos.results.getStats
import hu.miridex.milliomos.results.getZeroStats
import hu.miridex.milliomos.views.LevelLineStat
import java.util.Locale

/**
 * Index i holds the view for level i; the order must match the 0..14 loop in loadResultLines.
 */
private val levelLineIds = arrayOf(
	R.id.levelLine0, R.id.levelLine1, R.id.levelLine2, R.id.levelLine3,
	R.id.levelLine4, R.id.levelLine5, R.id.levelLine6, R.id.levelLine7,
	R.id.levelLine8, R.id.levelLine9, R.id.levelLine10, R.id.levelLine11,
	R.id.levelLine12, R.id.levelLine13, R.id.levelLine14
)

class OwnResults : ConstraintLayout {
	// region Initializers
	constructor(context: Context) : super(context)
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
		context,
		attrs,
		defStyleAttr
	)

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
			super(context, attrs, defStyleAttr, defStyleRes)
	// endregion

	private var fragment: ResultsFragment? = null

	private var activity: MainActivity? = null

	fun initialize(fragment: ResultsFragment) {
		this.fragment = fragment

		activity = fragment.mActivity

		val stats = getStats(activity)
		// With no stored stats, the labels keep their layout text.
		if (stats != null) {
			loadTitleLines(stats)
			loadResultLines(stats)
		}

		findViewById<AppCompatTextView>(R.id.clearStatsButton).setOnClickListener {
			fragment.showClearStatsDialog()
		}
	}


	private fun loadTitleLines(stats: Stats) {
		findViewById<AppCompatTextView>(R.id.playedGameCount).text =
			"Lejátszott játékok:\n${stats.gameCount}"
		// Grouped by the default locale, e.g. 1234567 shows as 1,234,567 in an English locale.
		findViewById<AppCompatTextView>(R.id.wonMoney).text = String.format(
			Locale.getDefault(),
			"Nyeremény összesen:\n%,d Ft",
			stats.pointSum
		)
	}

	private fun loadResultLines(stats: Stats) {
		(0..14).forEach {
			findViewById<LevelLineStat>(levelLineIds[it])?.init(it, stats.levelGameCounts[it])
		}
	}

	fun onClearStats() {
		loadTitleLines(getZeroStats())
		loadResultLines(getZeroStats())
	}

}
