/*
 * Shows the results screen: a ViewPager tied to a TabLayout, and a back button that leads to the
 * start screen. The fragment serves as the delegate for the Google results tab and as the listener
 * for the clear-stats dialog. It forwards almost every action to MainActivity through mActivity,
 * so those calls do nothing when no MainActivity is attached. The activity pushes sign-in changes
 * in through onGoogleStateChanged and onHasGoogleName, and both pass them on to the adapter.
 */
package hu.miridex.milliomos.results

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import hu.miridex.milliomos.MainActivity
import hu.miridex.milliomos.R
import hu.miridex.milliomos.results.tabs.GoogleResultsDelegate
import hu.miridex.milliomos.sound.SoundManager
import hu.miridex.milliomos.views.dialog.ClearStatsDialog
import hu.miridex.milliomos.views.dialog.ClearStatsDialogListener

class ResultsFragment : Fragment(), ClearStatsDialogListener, GoogleResultsDelegate {

    /**
     * Created in onViewCreated and null before that, so calls forwarded to it are skipped until
     * the view exists.
     */
    private var adapter: ResultViewPagerAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_results, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatTextView>(R.id.backButton).setOnClickListener {
            backToMainMenu()
        }
        adapter = ResultViewPagerAdapter().apply { initialize(this@ResultsFragment) }

        requireView().findViewById<ViewPager>(R.id.pager).adapter = adapter
        // setupWithViewPager builds the tabs from the adapter, so it must run before
        // setupTabIcons, which looks the tabs up by position.
        requireView().findViewById<TabLayout>(R.id.tabs).setupWithViewPager(requireView().findViewById(R.id.pager))
        setupTabIcons()
    }

    private fun setupTabIcons() {
        requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(0)?.setIcon(R.drawable.ic_trophy)
        requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(1)?.setIcon(R.drawable.ic_smartphone)
    }

    fun showClearStatsDialog() {
        // Returns early when detached, because requireContext below would throw.
        context?: return
        playSound(SoundManager.SoundType.STOP)
        // The root of the dialog layout must be a ClearStatsDialog or the cast throws. initDialog
        // is given this fragment as its listener.
        val dialog = LayoutInflater
            .from(requireContext())
            .inflate(R.layout.dialog_clear_stats, null)
            .let { it as ClearStatsDialog }.apply {
                initDialog(this@ResultsFragment)
            }

        // The dialog goes to MainActivity instead of being shown directly. The clear and back
        // handlers later close it with dismissAlertDialogIfPresent.
        AlertDialog.Builder(requireContext())
            .setView(dialog)
            .create().also { mActivity?.showAlertDialog(it) }
    }

    /**
     * Clears the stats through the activity, tells the adapter through onClearStats, and then
     * closes the dialog.
     */
    override fun onClearStatsButtonClick() {
        playSound(SoundManager.SoundType.CLEAR)
        mActivity?.let { clearStats(it) }
        adapter?.onClearStats()
        mActivity?.dismissAlertDialogIfPresent()
    }

    fun backToMainMenu() {
        playSound(SoundManager.SoundType.CLICK)
        findNavController().navigate(R.id.action_ResultFragment_to_StartFragment)
    }

    override fun dialogBackButtonTap() {
        playSound(SoundManager.SoundType.CLICK)
        mActivity?.dismissAlertDialogIfPresent()
    }

    override fun playSound(soundType: SoundManager.SoundType) {
        mActivity?.playSound(soundType)
    }

    override fun onSignInButtonClicked() {
        mActivity?.onSignInButtonClicked()
    }

    override fun onSignOutButtonClicked() {
        mActivity?.onSignOutButtonClicked()
    }

    fun onGoogleStateChanged(signedIn: Boolean) {
        adapter?.onGoogleStateChanged(signedIn)
    }

    fun onHasGoogleName(name: String) {
        adapter?.onHasGoogleName(name)
    }

    override fun isSignedIn(): Boolean {
        // Comparing with true makes a detached fragment report that it is signed out.
        return mActivity?.isSignedIn() == true
    }

    override fun getUserName(): String {
        return mActivity?.getGoogleUsername() ?: ""
    }

    override fun onLeaderboardsButtonClicked() {
        mActivity?.showLeaderboards()
    }

    override fun onAchievementsButtonClicked() {
        mActivity?.showAchievements()
    }

    /**
     * This safe cast gives null when the fragment is detached or hosted by another activity. Every
     * forwarding call above handles that with ?.
     */
    val mActivity get() = activity as? MainActivity
}
