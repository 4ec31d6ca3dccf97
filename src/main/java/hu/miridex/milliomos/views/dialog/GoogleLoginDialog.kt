/*
 * A LinearLayout dialog view that offers Google sign-in and a back button, both calling into
 * MainActivity instead of a listener interface. initDialog keeps the activity in a field and wires
 * the sign_in_button and backButton children, so both views must already be inside this layout.
 */
package hu.miridex.milliomos.views.dialog

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import com.google.android.gms.common.SignInButton

import hu.miridex.milliomos.MainActivity
import hu.miridex.milliomos.R

class GoogleLoginDialog : LinearLayout {

    var activity: MainActivity? = null

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    fun initDialog(activity: MainActivity) {
        this.activity = activity
        findViewById<SignInButton>(R.id.sign_in_button).setOnClickListener {
            // Runs before onSignInButtonClicked, so the dismiss request comes before sign-in
            // starts; if activity has been set to null, neither call runs.
            this.activity?.dismissAlertDialogIfPresent()
            this.activity?.onSignInButtonClicked()
        }
        // A back tap goes straight to MainActivity's dialogBackButtonTap.
        findViewById<AppCompatTextView>(R.id.backButton).setOnClickListener { this.activity?.dialogBackButtonTap() }
    }
}
