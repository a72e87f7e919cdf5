/*
 * Overlays the current video title at the top left of the screen as bold white text on a rounded,
 * translucent black label.
 */
package com.cyvabex.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun VideoTitleContent(videoTitle: State<String?>) {
    // Fills the screen, then insets the label 100 dp from the start and 24 dp from the top.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 100.dp, top = 24.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = videoTitle.value ?: "",
            modifier = Modifier
                .background(
                    Color.Black.copy(alpha = 0.7f),
                    RoundedCornerShape(8.dp),
                )
                .padding(horizontal = 16.dp, vertical = 8.dp),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
