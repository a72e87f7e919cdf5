package com.cyvabex.ui.agenda

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Vertical gap used as a list item in the sports agenda.
val agendaSectionSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(8.dp))
}
