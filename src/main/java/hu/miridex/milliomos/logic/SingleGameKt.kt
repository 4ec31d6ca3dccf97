/*
 * Rebuilds a SingleGame from the JSONObject written by createJson, using the short key constants
 * shared by both functions.
 */
@file:JvmName("SingleGameKt")

package hu.miridex.milliomos.logic

import hu.miridex.milliomos.data.createTaskFromJson
import org.json.JSONObject

fun createGame(from: JSONObject): SingleGame {
    from.apply {
        // getInt and getBoolean throw JSONException when a key is missing. Only the chosen answer
        // has a default, -1, through optInt.
        val currentQuestionIndex = getInt(CURRENT_QUESTION_INDEX)
        val halfUsed = getBoolean(HALF_HELP_USED)
        val audienceHelpUsed = getBoolean(AUDIENCE_HELP_USED)
        val phoneUsed = getBoolean(PHONE_HELP_USED)
        val hostIndex = getInt(HOST_INDEX)
        val timerState = getInt(TIMER_STATE)
        val chosenAnswer = optInt(CHOSEN_ANSWER, -1)

        val taskJson = getJSONObject(CURRENT_TASK)
        // inGame is not stored, so a restored game always starts with inGame set to true.
        return SingleGame(
            currentQuestionIndex,
            halfUsed,
            phoneUsed,
            audienceHelpUsed,
            hostIndex,
            timerState,
            createTaskFromJson(taskJson),
            chosenAnswer
        )
    }
}

/**
 * createJson and createGame both use these keys, so renaming one stops JSON written earlier from
 * being read back.
 */
internal const val CURRENT_QUESTION_INDEX = "cqi"
internal const val HALF_HELP_USED = "hhu"
internal const val AUDIENCE_HELP_USED = "ahu"
internal const val PHONE_HELP_USED = "phu"
internal const val HOST_INDEX = "hi"
internal const val TIMER_STATE = "ts"
internal const val CHOSEN_ANSWER = "can"
internal const val CURRENT_TASK = "ct"
