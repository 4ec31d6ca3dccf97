@file:JvmName("ChequeFragmentKt")

package hu.miridex.milliomos.cheque

import hu.miridex.milliomos.R

//The array of background music resources
val bgMusicResources = arrayOf(
    R.raw.cheque_bg_music,
    R.raw.cheque_bg_music_2,
    R.raw.cheque_bg_music_3,
    R.raw.cheque_bg_music_4,
    R.raw.cheque_bg_music_5,
    R.raw.cheque_bg_music_6,
    R.raw.cheque_bg_music_7,
)
