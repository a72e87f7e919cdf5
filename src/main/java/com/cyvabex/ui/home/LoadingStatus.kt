/*
 * Holds the current sync stage together with a numeric progress value.
 */
package com.cyvabex.ui.home

data class LoadingStatus(
    val stage: SyncStage,
    val progress: Float,
)
