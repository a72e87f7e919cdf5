/*
 * Lowercases the string, then capitalises the first letter of each space-separated word.
 */
package com.cyvabex.ui.home

import java.util.Locale

internal fun String.toTitleCase(): String =
    lowercase().split(' ').joinToString(" ") {
        it.replaceFirstChar { c -> if (c.isLowerCase()) c.titlecase(Locale.ROOT) else c.toString() }
    }
