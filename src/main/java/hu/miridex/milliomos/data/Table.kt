/*
 * Reads quiz rows from an SQLite table through fixed column names and turns them into Task objects
 * with shuffled answers. getAllIndices lists the ids stored for one level, getTask loads a single
 * id, and the two test helpers walk the table and write any problems to the debug log. Every query
 * closes its cursor in a finally block, even when the method returns early. Levels passed in are
 * zero-based, while the stored level column is one-based.
 */
package hu.miridex.milliomos.data

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log

object Table {
    const val TABLE_NAME = "kviz"
    const val ID = "id"
    const val QUESTION = "kerdes"
    const val ANSWER_0 = "valasz1"
    const val ANSWER_1 = "valasz2"
    const val ANSWER_2 = "valasz3"
    const val ANSWER_3 = "valasz4"
    const val LEVEL = "level"

    /**
     * Returns null when no row has the given id; if several rows share it, only the first is used.
     */
    fun getTask(mDb: SQLiteDatabase, index: Int): Task? {
        var c: Cursor? = null
        try {
            c = mDb.query(
                TABLE_NAME,
                arrayOf(QUESTION, ANSWER_0, ANSWER_1, ANSWER_2, ANSWER_3, LEVEL),
                "$ID=?",
                arrayOf(index.toString()),
                null,
                null,
                null
            )
            if (c!!.count > 0) {
                c.moveToFirst()
                val question = c.getString(0)
                val rawAnswers = ArrayList<String>()
                for (i in 1..4) rawAnswers.add(c.getString(i))
                // The first stored answer column always holds the correct answer, so its text is
                // remembered before shuffling.
                val rightAnswer = rawAnswers[0]
                rawAnswers.shuffle()
                // The new position of the correct answer becomes rightIndex: stored [A,B,C,D]
                // shuffled to [C,A,D,B] gives 1. If a wrong answer has the same text, indexOf
                // returns the first match.
                val rightIndex = rawAnswers.indexOf(rightAnswer)
                val level = c.getInt(5)
                return Task(question, rawAnswers.toTypedArray(), rightIndex, level)
            } else {
                Log.d("DEBUG", "Not found $index")
                return null
            }
        } finally {
            c?.close()
        }
    }

    /**
     * Returns null rather than an empty list when no row matches.
     */
    fun getAllIndices(mDb: SQLiteDatabase, level: Int): java.util.ArrayList<Int>? {
        var c: Cursor? = null
        try {
            c = mDb.query(
                TABLE_NAME,
                arrayOf(ID),
                "$LEVEL = ?",
                arrayOf((level + 1).toString()),
                null,
                null,
                null
            )
            if (c!!.count > 0) {
                c.moveToFirst()
                val indices = java.util.ArrayList<Int>()
                do {
                    indices.add(c.getInt(0))
                } while (c.moveToNext())
                return indices
            } else return null
        } finally {
            c?.close()
        }
    }

    //  Teszt: minden szint összes id-jének lekérése.
    //  Ezekkel minden kérdés lekérése, és ellenőrzés hogy mindegyik sikeres.
    fun testTasksNotNull(mDb: SQLiteDatabase) {
        for (l in 0..14) {
            // A level from 0 to 14 with no rows makes getAllIndices return null, and the !! then
            // throws, ending the test.
            for (index in getAllIndices(mDb, l)!!) {
                if (getTask(mDb, index) == null) Log.d("DEBUG", "task null at index: $index")
            }
        }
        Log.d("DEBUG", "Task null test ready")
    }

    //  Teszt: DB összes kérdésének ellenőrzése: üres válasz, rövid kérdés,
    //  hiányzó helyes válasz, azonos válaszok. Végül szintenként a kérdések száma.
    fun testTasks(mDb: SQLiteDatabase) {
        var c: Cursor? = null
        try {
            c = mDb.query(
                TABLE_NAME,
                arrayOf(ID, QUESTION, ANSWER_0, ANSWER_1, ANSWER_2, ANSWER_3, LEVEL),
                "",
                null,
                null,
                null,
                null
            )
            val levelCounts = IntArray(LEVEL_COUNT)
            if (c!!.count > 0) {
                c.moveToFirst()
                do {
                    val id = c.getInt(0)
                    val level = c.getInt(6)
                    val question = c.getString(1)
                    val rawAnswers = ArrayList<String>()
                    for (i in 0..3) {
                        val answer = c.getString(i + 2)
                        rawAnswers.add(answer)
                        if (answer.isEmpty()) Log.d("DEBUG", "Empty answer!!! "+question+" "+i+".")
                    }
                    val rightAnswer = rawAnswers[0]
                    rawAnswers.shuffle()
                    val rightIndex = rawAnswers.indexOf(rightAnswer)
                    if (question.length < 12) Log.d("DEBUG", "Short question: $question")
                    if (rightIndex == -1) Log.d("DEBUG", "Error at question $question $id no right answer")
                    // Each duplicate pair is found twice, as (i,j) and (j,i), so one duplicate
                    // logs two lines.
                    for (i in 0..3) for (j in 0..3) if (i != j && rawAnswers[i] == rawAnswers[j]) {
                        Log.d("DEBUG", "Error at question $question $id same answers")
                    }
                    // Stored level 1 is counted in slot 0, so a stored level below 1 or above the
                    // array size throws.
                    levelCounts[level - 1]++
                } while (c.moveToNext())
                Log.d("DEBUG", "Test ready!")
            }
            // Prints slots 0 to 14, so LEVEL_COUNT must be at least 15.
            for (i in 0..14) Log.d("DEBUG", "Level $i: ${levelCounts[i]} questions")
        } finally {
            c?.close()
        }
    }
}
