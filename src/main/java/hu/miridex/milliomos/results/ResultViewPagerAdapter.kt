/*
 * Supplies the two tabbed pages of a ViewPager, each a custom view inflated from a layout on first
 * request and cached in a field for reuse. initialize must be called with the owning
 * ResultsFragment before any page is built, because instantiateItem reads its activity and each
 * new view is initialized with it. The fragment forwards stat-clearing, name and sign-in events
 * through the on-methods, which do nothing for a tab not yet created.
 */
package hu.miridex.milliomos.results

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import hu.miridex.milliomos.R
import hu.miridex.milliomos.results.tabs.GoogleResults
import hu.miridex.milliomos.results.tabs.OwnResults

class ResultViewPagerAdapter : PagerAdapter() {
    var googleResults: GoogleResults? = null
    var localResults: OwnResults? = null
    val GOOGLE_PLAY = 0
    val LOCAL_RESULTS = 1

    val TITLES = arrayOf(
        "KÖZÖSSÉG",
        "EREDMÉNYEIM"
    )

    lateinit var fragment: ResultsFragment

    override fun getCount() = TITLES.size

    override fun getPageTitle(position: Int) = TITLES[position]

    fun initialize(fragment: ResultsFragment) {
        this.fragment = fragment
    }

    /**
     * Each page's key is the view itself, so the object from instantiateItem is matched to its
     * view by equality.
     */
    override fun isViewFromObject(view: View, `object`: Any) = `object` == view

    /**
     * Any position other than the two constants gets an empty TextView, but getCount limits
     * positions to TITLES.size, which is 2.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val context = fragment.mActivity!!
        val itemView = when(position) {
            GOOGLE_PLAY -> getGoogleResults(context)
            LOCAL_RESULTS -> getLocalResults(context)
            else -> TextView(context)
        }
        itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        container.addView(itemView)
        return itemView
    }

    fun onClearStats() {
        localResults?.onClearStats()
    }

    fun onHasGoogleName(name: String) {
        googleResults?.setUserName(name)
    }

    fun onGoogleStateChanged(signedIn: Boolean) {
        // The flag is inverted: signedIn true passes false to updateUI.
        googleResults?.updateUI(!signedIn)
    }

    private fun getLocalResults(context: Context): OwnResults {
        // The view is inflated without a parent, so instantiateItem sets its layout params before
        // adding it to the container.
        return localResults ?: run {
            localResults = LayoutInflater.from(context)
                .inflate(R.layout.tab_own_results, null) as OwnResults

            localResults!!.apply { initialize(fragment) }
        }
    }

    private fun getGoogleResults(context: Context): GoogleResults {
        return googleResults ?: run {
            googleResults = LayoutInflater.from(context)
                .inflate(R.layout.tab_google_results, null) as GoogleResults

            googleResults!!.apply { initialize(fragment) }
        }
    }
}
