package hu.miridex.milliomos

import androidx.lifecycle.ViewModel

/**
 * [androidx.lifecycle.ViewModel] for simple state storage between different fragments
 */
class MainViewModel: ViewModel() {

    /**
     * Stores the won money of the player
     */
    var wonAmountIndex = -1
}
