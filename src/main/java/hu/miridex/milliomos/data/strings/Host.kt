/*
 * Builds the Hungarian lines spoken by the game host for each moment of a game. Each line is
 * either a random entry from a fixed phrase array or a random template filled with a prize amount
 * or an answer letter. The public functions keep no state and draw fresh from kotlin.random.Random
 * on every call, so repeated calls can return different text. Callers pass a question index, which
 * indexes the LEVEL_AMOUNT_STRINGS tables; an answer index 0–3, which indexes
 * ANSWER_LETTERS_WITH_PREFIX; or a SingleGame, whose help flags and current question decide which
 * hint is offered.
 */
package hu.miridex.milliomos.data.strings

import hu.miridex.milliomos.data.LEVEL_AMOUNT_STRINGS
import hu.miridex.milliomos.data.LEVEL_AMOUNT_STRINGS_WITH_PREFIX
import hu.miridex.milliomos.logic.SingleGame
import kotlin.random.Random

/**
 * Used only for question index 0 when a greeting is requested, and placed before a firstQuestion
 * line.
 */
private val greetings = arrayOf(
    "Üdvözöllek a játékban!",
    "Üdvözöllek!",
    "Induljon a játék!",
    "Kezdődjön a játék!",
    "Indulhat a játék?",
    "Kezdődhet a játék!",
    "Indulhat a játék!",
    "Kezdődhet a játék?",
)
/**
 * Used for question index 0 instead of the amount templates. Several entries write the amount into
 * the text, so they do not follow the amount tables.
 */
private val firstQuestion = arrayOf(
    "Egy egyszerű kérdés jön 5000 Ft-ért.",
    "Egy egyszerű kérdéssel indítunk.",
    "Indítsunk egy egyszerű kérdéssel.",
    "Egy egyszerű kérdéssel kezdünk 5000 Ft-ért.",
    "Kezdjük az 5000 Ft-os kérdéssel.",
    "Az első az 5000 Ft-os kérdés.",
    "Lássuk az 5000 Ft-os kérdést!",
    "Lássuk az első kérdést 5000 Ft-ért!",
    "Melegítsünk be egy egyszerű kérdéssel 5000 Ft-ért!",
    "Lássuk az első kérdést.",
    "Íme az 5000 Ft-os kérdés.",
    "Íme az első kérdés 5000 Ft-ért.",
    "Az első kérdés egyszerű lesz, 5000 Ft-ért.",
    "Egy egyszerű kérdéssel kezdünk.",
    "Az 5000 Ft-os kérdés következik.",
    "Az 5000 Ft-os kérdéssel kezdünk.",
)
/**
 * Placed before the next-question text for any index above 0 when a greeting is requested,
 * separated by one space.
 */
private val continueGreetings = arrayOf(
    "Folytatjuk, ahol abbahagytuk.",
    "Ha készen állsz a folytatásra, kezdhetjük is!",
    "Folytatódhat a játék!",
    "Folytatódik a játék.",
    "Mehet tovább a játék.",
    "Folytathatjuk a játékot!",
)
/**
 * Generic fallback in getHostTextIfLateToAnswer, used when the roll is 65 or higher or no unused
 * help type is found.
 */
private val useHelp = arrayOf(
    "Ha bizonytalan vagy, használhatsz segítséget.",
    "Ha nem tudod a választ, használj segítséget.",
    "Ha nem tudod, használj fel egy segítséget.",
    "Érdemes segítséget használni, ha nem vagy biztos a válaszodban.",
    "Lehet, hogy érdemes lenne segítséget használnod?",
    "Ha bizonytalan vagy, használj fel egy segítséget.",
    "Ha nem tudod, használj segítséget.",
    "Segítséget is használhatsz.",
    "Ha bizonytalan vagy, segítséget is használhatsz.",
    "Ha nem vagy biztos a válaszban, érdemes segítséget használnod.",
)
/**
 * Returned by makeHelpText for index 0, which canMakeHelpText pairs with game.halfUsed. Keep the
 * two index mappings aligned.
 */
private val useHalf = arrayOf(
    "Használd a felezőt, így nagyobb eséllyel találod ki a helyes választ!",
    "Ha bizonytalan vagy, használd a felezőt.",
    "Segítséget is használhatsz: próbáld ki a felezőt!",
    "Meg is felezheted a válaszokat, ha nem vagy biztos a választásodban.",
    "Ha bizonytalan vagy, meg is felezheted a válaszokat.",
    "Ha bizonytalan vagy, használhatod a felezőt.",
    "Ha nem vagy biztos benne, talán a felező segíthet!",
)
/**
 * Returned by makeHelpText for index 1, which canMakeHelpText pairs with game.phoneUsed.
 */
private val usePhone = arrayOf(
    "Ha nem vagy biztos benne, használj telefonos segítséget.",
    "Próbáld ki a telefonos segítséget, hasznos lesz!",
    "Ha nem tudod, kérhetsz telefonos segítséget.",
    "Telefonos segítséget is kérhetsz, ha nem tudod a választ.",
    "Telefonos segítséget kérhetsz, ha nem vagy biztos a válaszban.",
    "Ha bizonytalan vagy, kérj telefonos segítséget!",
    "Telefonos segítséget is kérhetsz, ha bizonytalan vagy.",
)
/**
 * Returned by makeHelpText for index 2, which canMakeHelpText pairs with game.audienceHelpUsed.
 */
private val useAudience = arrayOf(
    "Ha nem vagy biztos benne, kérheted a közönség segítségét.",
    "Ne kérdezzük meg a közönséget?",
    "Ha nem tudod, kérdezd meg a közönséget.",
    "Kérdezzük meg a közönséget?",
    "A közönségtől is segítséget kérhetsz, ha nem tudod a választ.",
    "A közönségtől is segítséget kérhetsz, ha nem vagy biztos a válaszban.",
    "Ha bizonytalan vagy, kérj segítséget a közönségtől!",
    "A közönségtől is kérhetsz segítséget, ha bizonytalan vagy.",
    "Megkérdezhetjük a közönséget.",
    "Ha bizonytalan vagy, megkérdezhetjük a közönséget.",
)
/**
 * Chosen for rolls 0–24, and for every roll when the game has no help left.
 */
private val hurryWithTheAnswer = arrayOf(
    "Siess, nehogy elfogyjon az idő!",
    "Siess, nemsokára lejár az idő!",
    "Gondolkozz! Nemsokára lejár az idő.",
    "Figyelj az időre!",
    "Figyelem: fogy az idő, lassan választ kell adnod.",
    "Várom a választ!",
    "Jelöld meg az egyik lehetőséget, már nincs sok idő.",
    "Gondolkozz! Mi lehet a helyes válasz?",
    "Vigyázz, nehogy kifuss az időből!",
)
private val afterHelp = arrayOf(
    "Jelölj meg egy válaszlehetőséget.",
    "Válassz egy lehetőséget.",
    "Jelöld meg az egyik választ.",
    "Döntsd el, melyik választ jelölöd.",
    "Melyik választ jelöljük meg?",
    "Melyiket jelöljük meg?",
    "Mit jelöljünk meg?",
    "Melyik lehet a jó válasz?",
    "Melyik lehet a helyes válasz?",
)
private val wonAll = arrayOf(
    "Szuper! Megnyerted a főnyereményt!",
    "Gratulálok, megnyerted a főnyereményt!",
    "Köszöntöm az új milliomosunkat!",
    "FŐNYEREMÉNY! Gratulálok!",
    "Ez nem semmi! Gratulálok.",
    "40 millió! Elvitted a főnyereményt.",
    "Gratulálok a főnyereményhez!",
)
private val goodAnswer = arrayOf(
    "Jó válasz!",
    "Helyes válasz!",
    "A válasz helyes!",
    "Gratulálok, jó választ adtál!",
    "Gratulálok, a válasz helyes!",
    "Gratulálok, helyes választ adtál!",
    "Jó választ adtál!",
    "Jól választottál!",
    "Igen, ez volt a jó válasz.",
    "Valóban ez a jó válasz.",
    "Valóban ez a helyes válasz.",
    "Igen, a válasz helyes.",
    "Megvan! Helyes válasz.",
    "Megvan!",
    "Megvan! Jó válasz.",
    "Sikerült!",
    "Sikerült, a válasz helyes!",
    "Sikerült! Jó válasz.",
)
/**
 * Each non-empty entry ends with a space because it is joined directly to the sentence built in
 * getHostTextBadAnswer. The empty entry leaves that sentence on its own.
 */
private val badAnswerStart = arrayOf(
    "Sajnos nem jó! ",
    "Sajnos helytelen. ",
    "Rossz válasz. ",
    "Sajnos nem. ",
    "A válasz sajnos helytelen. ",
    "Sajnos nem ez a megoldás. ",
    "",
    "Helytelen. ",
)
private val timeOver = arrayOf(
    "Lejárt az idő!",
    "Letelt az idő!",
)
/**
 * Selected by getHostTextOnGameEnd only for question index -1.
 */
private val notWon = arrayOf(
    "Sajnos most nem nyertél. Majd legközelebb!",
    "Legközelebb sikerülni fog!",
    "Most nem nyertél, de a következő játék már jobban fog menni!",
    "Köszönöm a játékot! Legközelebb jobban fog menni.",
)
private val thanksGame = arrayOf(
    "Véget ért a játék.",
    "Köszönöm a játékot!",
    "Jó játék volt, gratulálok!",
    "Köszönöm a játékot, találkozunk legközelebb!",
    "Köszönöm a játékot! Remélem, nemsokára ismét találkozunk.",
    "Jó játék volt! Remélem, nemsokára ismét találkozunk.",
    "Gratulálok! Találkozunk legközelebb.",
    "Véget ért a játék, gratulálok a nyereményhez!",
)
private val solutionAfterStop = arrayOf(
    "Jelölj meg egy választ, nézzük meg, mi lett volna a megoldás.",
    "Most már nincs tétje: tippelj egyet!",
    "Mielőtt megmutatjuk a helyes választ, tét nélkül tippelhetsz.",
    "Nézzük meg: eltaláltad volna a választ?",
    "Tét nélkül megjelölhetsz egy választ.",
    "Jelöld meg az egyik választ! Nyugalom, most már nincs tétje.",
    "Játékon kívül válaszolhatsz a kérdésre. Jelölj meg egy választ!",
    "Válaszolj játékon kívül a kérdésre.",
    "Már nincs tétje: válaszolj játékon kívül!",
    "Jelölj meg egy választ játékon kívül!",
    "Jelölj meg egy választ játékon kívül, tét nélkül.",
    "Válaszd ki az egyik lehetőséget játékon kívül.",
)
/**
 * Indexed by answer position 0–3. Each entry already carries the article that fits its letter, so
 * the templates insert it without adding one.
 */
private val ANSWER_LETTERS_WITH_PREFIX = arrayOf("az A", "a B", "a C", "a D")

fun getHostTextStoppedChoose(): String {
    return solutionAfterStop.random()
}

/**
 * Only exactly -1 and 14 get their own arrays. Any other value, including other negatives, falls
 * to thanksGame.
 */
fun getHostTextOnGameEnd(questionIndex: Int): String {
    return when (questionIndex) {
        -1 -> notWon.random()
        14 -> wonAll.random()
        else -> thanksGame.random()
    }
}

/**
 * A negative index returns an empty string before the table lookup, so it cannot throw.
 */
fun getHostTextWhenStopped(questionIndex: Int): String {
    if (questionIndex < 0) return ""
    // nextInt(4) gives 0–3, so the else branch covers only variant 3.
    val index = Random.nextInt(4)
    // The amount is looked up even for variant 1, which does not use it, so a non-negative index
    // must still be valid for the table.
    val amount = LEVEL_AMOUNT_STRINGS[questionIndex]
    return when (index) {
        0 -> "Megálltál $amount-nál."
        1 -> "Megértem a döntésed, és köszönöm a játékot!"
        2 -> "A biztos nyeremény mellett döntöttél: megálltál $amount-nál."
        else -> "Úgy döntöttél, megállsz $amount-nál."
    }
}

fun getHostTextTimeOver(): String {
    return timeOver.random()
}

fun getHostTextIfLateToAnswer(game: SingleGame): String {
    // From question index 10 on, a 1-in-250 roll reveals the correct letter taken from
    // currentTask.rightAnswerIndex.
    if (game.currentQuestionIndex > 9) {
        val pszt = Random.nextInt(250)
        if (pszt == 0) {
            return "Pszt! Nem szabadna elmondanom, de érdemes megjelölnöd ${ANSWER_LETTERS_WITH_PREFIX[game.currentTask.rightAnswerIndex]} választ! :)"
        }
    }

    // The roll i ranges over 0–99. Values 0–24 (25%) hurry the player, 25–64 (40%) try a specific
    // help, and 65–99 (35%) give the generic help line. When hasNoHelp is true, every roll returns
    // a hurry line.
    val i = Random.nextInt(100)
    if (i < 25 || game.hasNoHelp) return hurryWithTheAnswer.random()

    // For example, with i = 40 and only the phone unused, the shuffled loop rejects 0 and 2,
    // accepts 1 and returns a usePhone line. If all three flags are set while hasNoHelp is false,
    // the loop returns nothing and execution falls through to useHelp.
    if (i < 65) {
        // Suggest a specific, still unused help type, picked in random order
        listOf(0, 1, 2).shuffled().forEach { helpTypeIndex ->
            if (canMakeHelpText(game, helpTypeIndex)) {
                return makeHelpText(helpTypeIndex)
            }
        }
    }

    return useHelp.random()
}

/**
 * An index outside 0–2 yields an empty string. The only caller passes 0, 1 or 2, and only after
 * canMakeHelpText accepts it.
 */
private fun makeHelpText(index: Int): String {
    return when (index) {
        0 -> useHalf.random()
        1 -> usePhone.random()
        2 -> useAudience.random()
        else -> ""
    }
}

/**
 * Returns false for any index other than 0–2, so such an index is never passed on to makeHelpText.
 */
private fun canMakeHelpText(game: SingleGame, index: Int): Boolean {
    return when (index) {
        0 -> !game.halfUsed
        1 -> !game.phoneUsed
        2 -> !game.audienceHelpUsed
        else -> false
    }
}

/**
 * chosenIndex must be 0–3. nextInt(10) gives 0–9, so variants 7, 8 and 9 all reach the else
 * template, which therefore appears about 30% of the time.
 */
fun getHostTextChosenAnswer(chosenIndex: Int): String {
    val variant = Random.nextInt(10)
    val letterWithVowel = ANSWER_LETTERS_WITH_PREFIX[chosenIndex]
    return when (variant) {
        0 -> "Megjelöljük $letterWithVowel választ..."
        1 -> "Megjelöljük $letterWithVowel lehetőséget..."
        // capitalize uppercases only the first character, for example "az A" becomes "Az A" and "a
        // B" becomes "A B".
        2 -> "${letterWithVowel.capitalize()}-t választottad."
        3 -> "${letterWithVowel.capitalize()} lehetőséget választottad."
        4 -> "Lássuk, valóban $letterWithVowel a helyes?"
        5 -> "Lássuk, valóban $letterWithVowel a helyes válasz?"
        6 -> "Lássuk, valóban $letterWithVowel a jó válasz?"
        else -> "Megjelöljük $letterWithVowel-t..."
    }
}

fun getHostTextAfterHelp(): String {
    return afterHelp.random()
}

fun getHostTextGoodAnswer(): String {
    return goodAnswer.random()
}

/**
 * rightAnswerIndex must be 0–3. Variants 8 and 9 both reach the else template, 20% of the time.
 * The result is a random opening from badAnswerStart followed by this sentence.
 */
fun getHostTextBadAnswer(rightAnswerIndex: Int): String {
    val variant = Random.nextInt(10)
    val letterWithVowel = ANSWER_LETTERS_WITH_PREFIX[rightAnswerIndex]
    val rest = when (variant) {
        0 -> "A jó válasz $letterWithVowel."
        1 -> "A helyes válasz $letterWithVowel."
        2 -> "A válasz $letterWithVowel."
        3 -> "A kérdésre $letterWithVowel a jó válasz."
        4 -> "${letterWithVowel.capitalize()} a jó válasz."
        5 -> "${letterWithVowel.capitalize()} a helyes."
        6 -> "${letterWithVowel.capitalize()} a helyes válasz."
        7 -> "${letterWithVowel.capitalize()} a válasz a kérdésre."
        else -> "Meglepő, de a válasz $letterWithVowel."
    }
    return badAnswerStart.random() + rest
}

fun getHostTextBeforeNextQuestion(questionIndex: Int, withGreeting: Boolean): String {
    // Question 0 uses the firstQuestion phrases and never reads the amount tables.
    if (questionIndex == 0) {
        return if (withGreeting) {
            greetings.random() + " " + firstQuestion.random()
        } else firstQuestion.random()
    }
    // Any index above 0 must be valid for both amount tables and is used as given.
    val nextQuestionText = getNextQuestionText(questionIndex)
    return if (withGreeting) {
        continueGreetings.random() + " " + nextQuestionText
    } else nextQuestionText
}

/**
 * nextInt(25) gives 0–24, so each of the 25 numbered templates is picked with equal chance.
 */
private fun getNextQuestionText(index: Int): String {
    // This prefixed form comes before the "-os" suffix and is capitalized at sentence start. The
    // plain form below comes before "-ért" and "-ot".
    val amount = LEVEL_AMOUNT_STRINGS_WITH_PREFIX[index]
    val simpleAmount = LEVEL_AMOUNT_STRINGS[index]
    // Converts the 0-based index to a 1-based ordinal, for example index 4 gives "az 5." and index
    // 2 gives "a 3.".
    val indexWithPrefix = indexWithPrefix(index + 1)
    return when (Random.nextInt(25)) {
        0 -> "${amount.capitalize()}-os kérdés következik."
        1 -> "${amount.capitalize()}-os kérdés a következő:"
        2 -> "Jöhet a következő kérdés $simpleAmount-ért!"
        3 -> "Jöhet $amount-os kérdés!"
        4 -> "Íme $amount-os kérdés!"
        5 -> "A következő $amount-os kérdés!"
        6 -> "Íme a következő kérdés $simpleAmount-ért."
        7 -> "Ezzel a kérdéssel már ${simpleAmount}-ot szerezhetsz."
        8 -> "Lássuk $amount-os kérdést!"
        9 -> "Lássuk $indexWithPrefix kérdést!"
        10 -> "Lássuk $indexWithPrefix kérdést, amivel $simpleAmount-ot szerezhetsz."
        11 -> "Lássuk $indexWithPrefix kérdést $simpleAmount-ért."
        12 -> "${amount.capitalize()}-os kérdéssel folytatjuk."
        13 -> "Íme $indexWithPrefix kérdés!"
        14 -> "Következzen $indexWithPrefix kérdés!"
        15 -> "Íme $indexWithPrefix kérdés $simpleAmount-ért."
        16 -> "Következzen $indexWithPrefix kérdés $simpleAmount-ért."
        17 -> "Íme $indexWithPrefix kérdés, amivel $simpleAmount-ot szerezhetsz."
        18 -> "Következzen $indexWithPrefix kérdés, amivel $simpleAmount-ot szerezhetsz."
        19 -> "Lássuk a következő kérdést!"
        20 -> "Íme a következő kérdés!"
        21 -> "Jöhet a következő kérdés!"
        22 -> "Következik $amount-os kérdés!"
        23 -> "Jöjjön $amount-os kérdés!"
        24 -> "A következő kérdéssel már ${simpleAmount}-ot nyerhetsz."
        else -> "${amount.capitalize()}-os kérdés jön."
    }
}

/**
 * Only the numbers 1 and 5 get "az"; every other number gets "a". For example, 5 gives "az 5." and
 * 12 gives "a 12.".
 */
private fun indexWithPrefix(index: Int): String {
    return if (index == 1 || index == 5) "az $index." else "a $index."
}
