/*
 * Simulates the audience's vote as four percentages summing to 100, one per answer, and fetches
 * the phone help text. getAudienceHelpPercents rolls once and, by level, picks a generator giving
 * the right answer a large, middle or small lead; at higher levels a small-lead array is sometimes
 * built around the next answer instead. Each generator splits the leftover points at random among
 * the three other answers.
 */
package hu.miridex.milliomos.game

import hu.miridex.milliomos.data.strings.getPhoneHelpString
import kotlin.random.Random

// Help calculation logic for audience and phone help

fun getAudienceHelpPercents(rightAnswerIndex: Int, level: Int): Array<Int> {
    // One roll in 0..99 serves the whole function, so each range below is a percent chance; below
    // level 4 it is ignored.
    val rand = Random.nextInt(100)
    if (level < 4) {
        return getAnswerArrayWithLargeDiff(rightAnswerIndex)
    } else if (level < 7) {
        return if (rand < 45) {
            getAnswerArrayWithLargeDiff(rightAnswerIndex)
        }
        else if (rand < 90) {
            getAnswerArrayWithMiddleDiff(rightAnswerIndex)
        }
        else {
            getAnswerArrayWithSmallDiff(rightAnswerIndex)
        }
    } else if (level < 11) {
        // Levels 7 to 10: 1% the audience leans wrong, 19% large lead, 40% middle, 40% small.
        return when (rand) {
            0 -> {
                // the audience favours a wrong answer
                getAnswerArrayWithSmallDiff((rightAnswerIndex + 1) % 4)
            }
            in 1..19 -> {
                getAnswerArrayWithLargeDiff(rightAnswerIndex)
            }
            in 20..59 -> {
                getAnswerArrayWithMiddleDiff(rightAnswerIndex)
            }
            else -> {
                getAnswerArrayWithSmallDiff(rightAnswerIndex)
            }
        }
    } else {
        // From level 11: 5% wrong lean, 10% large, 35% middle, 50% small.
        return when (rand) {
            in 0..4 -> {
                // the audience favours a wrong answer
                getAnswerArrayWithSmallDiff((rightAnswerIndex + 1) % 4)
            }
            in 5..14 -> {
                getAnswerArrayWithLargeDiff(rightAnswerIndex)
            }
            in 15..49 -> {
                getAnswerArrayWithMiddleDiff(rightAnswerIndex)
            }
            else -> {
                getAnswerArrayWithSmallDiff(rightAnswerIndex)
            }
        }
    }
}

/**
 * Expects rightAnswerIndex in 0..3. nextInt's upper bound is exclusive, so the right answer gets
 * 80..97.
 */
private fun getAnswerArrayWithLargeDiff(rightAnswerIndex: Int): Array<Int> {
    val rightAnswer = Random.nextInt( 80, 98)
    val wrong = 100 - rightAnswer
    val wrongsArray = arrayOf(0,0,0)
    // Hands out the remaining points one at a time to random wrong slots, so the total stays
    // exactly 100; for example, 85 leaves 15 points to spread.
    for (x in 0 until wrong) {
        wrongsArray[Random.nextInt(3)]++
    }
    val resultList = mutableListOf<Int>()
    var wrongPointer = 0
    // Wrong shares fill the other positions in index order; with rightAnswerIndex 2 the result is
    // [w0, w1, right, w2].
    for (i in 0..3) {
        if (rightAnswerIndex == i) {
            resultList.add(rightAnswer)
        }
        else {
            resultList.add(wrongsArray[wrongPointer])
            wrongPointer++
        }
    }
    return resultList.toTypedArray()
}

private fun getAnswerArrayWithMiddleDiff(rightAnswerIndex: Int): Array<Int> {
    // Right answer gets 60..74; the rest matches the large-lead version.
    val rightAnswer = Random.nextInt( 60, 75)
    val wrong = 100 - rightAnswer
    val wrongsArray = arrayOf(0,0,0)
    for (x in 0 until wrong) {
        wrongsArray[Random.nextInt(3)]++
    }
    val resultList = mutableListOf<Int>()
    var wrongPointer = 0
    for (i in 0..3) {
        if (rightAnswerIndex == i) {
            resultList.add(rightAnswer)
        }
        else {
            resultList.add(wrongsArray[wrongPointer])
            wrongPointer++
        }
    }
    return resultList.toTypedArray()
}

private fun getAnswerArrayWithSmallDiff(rightAnswerIndex: Int): Array<Int> {
    // Right answer gets 45..54, so a wrong answer can come close.
    val rightAnswer = Random.nextInt( 45, 55)
    val wrong = 100 - rightAnswer
    val wrongsArray = arrayOf(0,0,0)
    for (x in 0 until wrong) {
        wrongsArray[Random.nextInt(3)]++
    }
    val resultList = mutableListOf<Int>()
    var wrongPointer = 0
    for (i in 0..3) {
        if (rightAnswerIndex == i) {
            resultList.add(rightAnswer)
        }
        else {
            resultList.add(wrongsArray[wrongPointer])
            wrongPointer++
        }
    }
    return resultList.toTypedArray()
}

/**
 * Only the answer index reaches the text lookup.
 */
fun getPhoneHelpText(rightAnswerIndex: Int, level: Int): String {
    return getPhoneHelpString(rightAnswerIndex)
}
