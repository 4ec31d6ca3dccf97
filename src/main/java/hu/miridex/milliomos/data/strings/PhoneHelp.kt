/*
 * Builds a random Hungarian sentence, wrapped in Hungarian quotation marks, that names one answer
 * letter as correct. It picks an opinion prefix, a phrase for the good answer and a word order at
 * random, then capitalizes whichever part opens the sentence.
 */
package hu.miridex.milliomos.data.strings

import kotlin.random.Random

/**
 * The empty entry lets the sentence start directly with the letter or answer phrase.
 */
private val opinionParts = arrayOf(
    "Szerintem ",
    "",
    "Azt hiszem, ",
    "Úgy gondolom, ",
    "Úgy vélem, ",
    "Nem vagyok biztos benne, de szerintem ",
    "A legvalószínűbb, hogy ",
    "Ezt tudom: ",
    "Véleményem szerint ",
    "Nem biztos, de azt hiszem, ",
    "Biztos, hogy ",
    "Segítek: ",
    "Szerintem erre a kérdésre ",
    "Valószínűleg ",
)

private val answerLettersWithPrefixNoCapStart = arrayOf(
    "az A",
    "a B",
    "a C",
    "a D"
)

private val answerLettersWithPrefixCapStart = arrayOf(
    "Az A",
    "A B",
    "A C",
    "A D"
)

private val goodAnswerParts = arrayOf(
    "a helyes válasz",
    "a jó válasz",
    "a jó választás",
    "a megfelelő válasz",
)

/**
 * answerIndex must be 0 to 3, or the array lookup throws.
 */
fun getPhoneHelpString(answerIndex: Int): String {
    val letterFirst = Random.nextBoolean()
    val firstAnswerLetter: String
    val opinion = opinionParts.random()
    // The capitalized letter form is needed only when the letter opens the sentence, meaning it
    // comes first and no prefix precedes it.
    if (letterFirst && opinion.isEmpty()) {
        firstAnswerLetter = answerLettersWithPrefixCapStart[answerIndex]
    } else {
        firstAnswerLetter = answerLettersWithPrefixNoCapStart[answerIndex]
    }
    val goodAnswerShort = goodAnswerParts.random()
    // Example: letterFirst false, empty opinion, index 1 gives „A jó válasz a B.”
    val correctAnswerNameParts = if (letterFirst) Pair(firstAnswerLetter, goodAnswerShort) else Pair(if (opinion.isEmpty()) goodAnswerShort.capitalize() else goodAnswerShort, firstAnswerLetter)
    return "„${opinion}${correctAnswerNameParts.first} ${correctAnswerNameParts.second}.”"
}
