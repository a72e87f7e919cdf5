/*
 * Shows the main screen under a timed splash overlay, all inside the TV theme. MainScreen is drawn
 * first and the splash is layered above it in the same Box, so the main content is composed while
 * the splash covers it. After seven seconds the splash's timer sets a saved flag, and the splash
 * then fades out. The logo URL comes from the view model's state flow.
 */
package com.cyvabex.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.cyvabex.R
import com.cyvabex.ui.theme.TvMaterialTheme
import com.cyvabex.ui.theme.deepBlueBackground
import kotlinx.coroutines.delay

@Composable
fun AppEntryPoint(
    model: MainViewModel = hiltViewModel(),
    setBackPressedCallbackEnabled: (Boolean) -> Unit,
    onPlayerViewAvailable: (PlayerView) -> Unit
) {
    // Being saveable, the flag is restored after a configuration change, so the splash is not
    // shown a second time.
    val isSplashFinished = rememberSaveable { mutableStateOf(false) }

    // Подписываемся на логотип
    val appLogoUrl by model.appLogoUrl.collectAsState()

    LaunchedEffect(Unit) {
    }

    TvMaterialTheme {
        Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {

            // Основной контент лежит под заставкой
            MainScreen(
                model = model,
                onPlayerViewAvailable = onPlayerViewAvailable,
                setBackPressedCallbackEnabled = setBackPressedCallbackEnabled,
            )

            // The exit fade lasts 1000 ms, so the splash is gone about 8 seconds after first
            // composition: 7000 ms of delay plus the fade.
            AnimatedVisibility(
                visible = !isSplashFinished.value,
                modifier = Modifier.align(Alignment.Center),
                exit = fadeOut(animationSpec = tween(durationMillis = 1000))
            ) {
                // The callback only sets the flag; AnimatedVisibility then runs the fade-out.
                SplashScreen(appLogoUrl) {
                    isSplashFinished.value = true
                }
            }

        }
    }
}

@Composable
fun SplashScreen(logoUrl: String?, onFinished: () -> Unit) {
    // Unit as the key makes the timer start once each time the splash enters composition; if it
    // leaves earlier, the coroutine is cancelled and onFinished is not called.
    LaunchedEffect(Unit) {
        delay(7000)
        onFinished()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(deepBlueBackground, Color.Black)
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Логотип показываем, только если logoUrl не null
            logoUrl?.let { url ->
                AsyncImage(
                    model = url, // <-- Используем полученный URL
                    contentDescription = "App Logo",
                    modifier = Modifier.size(200.dp)
                )
            }

            Spacer(modifier = Modifier.height(32.dp))

            // LOTTIE ANIMATION
            val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.loading_anim))
            // The animation loops until the splash leaves composition.
            LottieAnimation(
                composition = composition,
                modifier = Modifier.size(100.dp),
                iterations = LottieConstants.IterateForever
            )
        }
    }
}
