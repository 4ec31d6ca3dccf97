/*
 * A quiz question with its answers, the index of the correct answer and its level, which converts
 * to and from a compact JSON object keyed q, ra, l and aa.
 */
package hu.miridex.milliomos.data

import org.json.JSONArray
import org.json.JSONObject

data class Task (
    val question: String,
    val answers: Array<String>,
    val rightAnswerIndex: Int,
    val level: Int
)
{
    fun getJson(): JSONObject
    {
        val obj = JSONObject()
        obj.put("q",question)
        obj.put("ra",rightAnswerIndex)
        obj.put("l",level)
        val arr = JSONArray()
        for (i in answers) arr.put(i)
        obj.put("aa",arr)
        return obj
    }
}
/**
 * Reads only the first four answers; org.json throws JSONException if a key is missing or the
 * array holds fewer than four items.
 */
fun createTaskFromJson(jsonObject: JSONObject): Task {
    val question = jsonObject.getString("q")
    val right = jsonObject.getInt("ra")
    val level = jsonObject.getInt("l")
    val arr = jsonObject.getJSONArray("aa")
    val answers = arrayOfNulls<String>(4)
    for (i in 0 until 4) answers[i] = arr.getString(i)
    return Task(question,answers.map { it!! }.toTypedArray(),right,level)
}
