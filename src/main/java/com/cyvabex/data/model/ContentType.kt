/*
 * The three content kinds: live channels, movies and series.
 */
package com.cyvabex.data.model

enum class ContentType { LIVE, MOVIE, SERIES }
