package com.cyvabex.ui.player

/**
 * Pages held in the shared page state; back callbacks set Main.
 */
internal enum class SettingsPage { Main, AudioSubtitles, AspectRatio, Episodes }
