/*
 * Tables for a fifteen-level quiz, each holding one entry per level in the same order. They give
 * the prize for each level as a whole number, as display text with and without a Hungarian
 * article, and a scaled-down value, plus the labels for the four answers.
 */
package hu.miridex.milliomos.data

// Number of levels (all)
val LEVEL_COUNT = 15

/**
 * Each value is the matching LEVEL_AMOUNT_INTS entry divided by 1000, for example 5000 becomes 5
 * and 40000000 becomes 40000.
 */
val LEVEL_AMOUNT_SAVED = arrayOf(
    5,
    10,
    25,
    50,
    100,
    200,
    300,
    500,
    800,
    1500,
    3000,
    5000,
    10000,
    20000,
    40000,
)

val LEVEL_AMOUNT_INTS = arrayOf(
    5000,
    10000,
    25000,
    50000,
    100000,
    200000,
    300000,
    500000,
    800000,
    1500000,
    3000000,
    5000000,
    10000000,
    20000000,
    40000000,
)

val LEVEL_AMOUNT_STRINGS = arrayOf(
    "5 000 Ft",
    "10 000 Ft",
    "25 000 Ft",
    "50 000 Ft",
    "100 000 Ft",
    "200 000 Ft",
    "300 000 Ft",
    "500 000 Ft",
    "800 000 Ft",
    "1 500 000 Ft",
    "3 000 000 Ft",
    "5 000 000 Ft",
    "10 000 000 Ft",
    "20 000 000 Ft",
    "40 000 000 Ft",
)

/**
 * These are the same strings as LEVEL_AMOUNT_STRINGS, each preceded by the Hungarian definite
 * article a or az.
 */
val LEVEL_AMOUNT_STRINGS_WITH_PREFIX = arrayOf(
    "az 5 000 Ft",
    "a 10 000 Ft",
    "a 25 000 Ft",
    "az 50 000 Ft",
    "a 100 000 Ft",
    "a 200 000 Ft",
    "a 300 000 Ft",
    "az 500 000 Ft",
    "a 800 000 Ft",
    "az 1 500 000 Ft",
    "a 3 000 000 Ft",
    "az 5 000 000 Ft",
    "a 10 000 000 Ft",
    "a 20 000 000 Ft",
    "a 40 000 000 Ft",
)

val ANSWER_LETTERS = arrayOf(
    "⬩A:","⬩B:","⬩C:","⬩D:"
)
