package hu.miridex.milliomos

val SOUND_ON = "sound_on"
val BG_MUSIC_ON = "bg_music_on"
val DIFFICULTY_INDEX = "difficulty"
val ANSWER_SEC_INDEX = "answer_sec"
val SHOWN_LOGIN_DIALOG = "login_dialog_shown"
val SAVED_SINGLE_GAME = "saved_single_game"

val SOUND_DEFAULT = true
val BG_MUSIC_DEFAULT = true
val DIFFICULTY_DEFAULT = 1
val ANSWER_SEC_DEFAULT = 2

val ANSWER_SECONDS = arrayOf(15, 30, 60, 120, 180)

val GOOD_ANSWER_COUNT_BEFORE_AD = 7

val ADFREE = "adfree"

val SAVED_GAME_PREFS = "saved_game"
val SETTINGS_PREFS = "settings"
val QUESTION_PREFS = "questions"

val INTERSTITIAL_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID"
private val INTERSTITIAL_TEST_ID = "ca-app-pub-3940256099942544/1033173712"
