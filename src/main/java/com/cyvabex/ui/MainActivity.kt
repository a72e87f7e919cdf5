/*
 * Defines the activity that hosts the Compose UI and the `TvApp` navigation graph behind it.
 * `onCreate` registers a back callback that starts disabled and finishes the activity when it
 * runs, then hands `AppEntryPoint` lambdas to switch that callback on or off and to store a
 * `PlayerView`. `TvApp` owns the nav controller, jumps to "login" with a cleared back stack
 * whenever `navigateToLogin` emits, and turns the back callback on only while "home" is the
 * current destination. Screens move between login, home, movie details, series details and one
 * player route, passing IDs and titles as path or query arguments.
 */
package com.cyvabex.ui

import android.net.Uri
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.media3.ui.PlayerView
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.cyvabex.ui.details.SeriesDetailsScreen
import com.cyvabex.ui.home.HomeScreen
import com.cyvabex.ui.player.PlayerScreen
import dagger.hilt.android.AndroidEntryPoint

/** Hosts the Compose app; back on "home" (the only route where TvApp enables the callback) leaves the app. */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    /**
     * Set through the `onPlayerViewAvailable` lambda and dropped in `onDestroy` before the
     * superclass runs, so the activity stops referencing the view once it is torn down.
     */
    private var playerView: PlayerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts disabled, so back presses go to other handlers, such as the NavHost's own
        // popping, until the enable lambda turns it on.
        val backCallback = object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() = finish()
        }
        // Passing the activity as lifecycle owner ties the callback's registration to this
        // activity's lifecycle.
        onBackPressedDispatcher.addCallback(this, backCallback)
        setContent {
            AppEntryPoint(
                setBackPressedCallbackEnabled = { backCallback.isEnabled = it },
                onPlayerViewAvailable = { playerView = it }
            )
        }
    }

    override fun onDestroy() {
        playerView = null
        super.onDestroy()
    }
}

@Composable
fun TvApp(
    startDestination: String,
    navigateToLogin: kotlinx.coroutines.flow.Flow<Unit>,
    setBackPressedCallbackEnabled: (Boolean) -> Unit,
    forceTransparent: Boolean = false
) {
    // Remembered, so the same controller and back stack survive recomposition.
    val navController = rememberNavController()
    
    // Navigate to login on a forced logout
    LaunchedEffect(Unit) {
        // The collection lives as long as this composition, and each emission repeats the
        // navigation, even if already on "login".
        navigateToLogin.collect {
            navController.navigate("login") {
                popUpTo(0) { inclusive = true } // Clear entire back stack
            }
        }
    }

    // The listener fires on every destination change, so the activity's back callback tracks the
    // route. It is removed on dispose so a discarded controller no longer toggles it.
    DisposableEffect(navController) {
        val listener = androidx.navigation.NavController.OnDestinationChangedListener { _, destination, _ ->
            // Enable the back-press callback only on the home screen
            setBackPressedCallbackEnabled(destination.route == "home")
        }
        navController.addOnDestinationChangedListener(listener)
        onDispose {
            navController.removeOnDestinationChangedListener(listener)
        }
    }

    // Make background transparent for player if needed
    val currentBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = currentBackStackEntry?.destination?.route
    // Registered routes are the raw patterns, so the long player pattern starts with "player"
    // whatever arguments it got. A null route gives false.
    val isPlayerRoute = currentRoute?.startsWith("player") == true

    // A transparent surface lets whatever is drawn behind the Compose content show through on
    // player routes or when `forceTransparent` is set.
    androidx.compose.material3.Surface(
        modifier = Modifier.fillMaxSize(),
        color = if (isPlayerRoute || forceTransparent) androidx.compose.ui.graphics.Color.Transparent else MaterialTheme.colorScheme.background
    ) {
        NavHost(navController = navController, startDestination = startDestination) {
            composable("login") {
                com.cyvabex.ui.login.LoginScreen(onLoginSuccess = {
                    navController.navigate("home") {
                        // Removing "login" itself means back from "home" cannot return to the
                        // login screen.
                        popUpTo("login") { inclusive = true }
                    }
                })
            }
            composable("home") {
                // The category and media handlers match lowercase types, while the watch handler
                // matches uppercase ones. Any other type falls through every `when` and navigates
                // nowhere. For example, a "live" category item with id 42 and title "News 24"
                // opens "player?streamId=42&videoTitle=News%2024&categoryId=…".
                HomeScreen(
                    navController = navController,
                    onCategoryClick = { item ->
                        when (item.type) {
                            "series" -> navController.navigate("series_details/${item.id}")
                            "movie" -> navController.navigate("details/${item.id}")
                            "live" -> navController.navigate("player?streamId=${item.id}&videoTitle=${Uri.encode(item.title)}&categoryId=${item.categoryId}")
                        }
                    },
                    onMediaClick = { item ->
                        when (item.type) {
                            "movie" -> navController.navigate("details/${item.streamId}")
                            "series" -> navController.navigate("series_details/${item.streamId}")
                        }
                    },
                    onWatchClick = { item ->
                        when (item.type) {
                            "MOVIE" -> {
                                // For example, "movie_123" becomes "123". A contentId without the
                                // prefix passes through unchanged.
                                val id = item.contentId.removePrefix("movie_")
                                navController.navigate("player?vodId=$id&videoTitle=${Uri.encode(item.title)}")
                            }
                            "LIVE" -> {
                                val id = item.contentId.removePrefix("live_")
                                navController.navigate("player?streamId=$id&videoTitle=${Uri.encode(item.title)}")
                            }
                            "SERIES" -> {
                                // For example, "series_7" gives 7. Anything non-numeric gives -1,
                                // the same value the player route uses as the seriesId default.
                                val sId = item.contentId.removePrefix("series_").toIntOrNull() ?: -1
                                navController.navigate("player?seriesId=$sId&episodeId=${item.episodeId}&videoTitle=${Uri.encode(item.episodeTitle)}")
                            }
                        }
                    }
                )
            }
            // With these transitions, entering slides in from the right by a full width and the
            // old screen slides out to the left. Popping reverses both directions. The series and
            // player routes use the same set.
            composable(
                "details/{vodId}",
                arguments = listOf(navArgument("vodId") { type = NavType.StringType }),
                enterTransition = { slideInHorizontally { it } },
                exitTransition = { slideOutHorizontally { -it } },
                popEnterTransition = { slideInHorizontally { -it } },
                popExitTransition = { slideOutHorizontally { it } }
            ) {
                // No `vodId` is passed here, and back simply pops this entry off the stack.
                com.cyvabex.ui.details.DetailsScreen(
                    onPlayClick = { vodId, title ->
                        navController.navigate("player?vodId=$vodId&videoTitle=${Uri.encode(title)}")
                    },
                    onBackClick = { navController.popBackStack() }
                )
            }

            // Series details route
            composable(
                "series_details/{seriesId}",
                arguments = listOf(navArgument("seriesId") { type = NavType.IntType }),
                enterTransition = { slideInHorizontally { it } },
                exitTransition = { slideOutHorizontally { -it } },
                popEnterTransition = { slideInHorizontally { -it } },
                popExitTransition = { slideOutHorizontally { it } }
            ) { backStackEntry ->
                val seriesId = backStackEntry.arguments?.getInt("seriesId")
                // `seriesId` is read from this entry's arguments and reused in the player URL
                // together with the tapped episode.
                SeriesDetailsScreen(
                    onEpisodeClick = { episodeId, episodeTitle ->
                        // Navigate to Player with Series Episode
                        navController.navigate("player?seriesId=$seriesId&episodeId=$episodeId&videoTitle=${Uri.encode(episodeTitle)}")
                    },
                    onBackClick = { navController.popBackStack() }
                )
            }

            // Player route
            composable(
                "player?streamId={streamId}&vodId={vodId}&seriesId={seriesId}&episodeId={episodeId}&videoTitle={videoTitle}&categoryId={categoryId}",
                arguments = listOf(
                    navArgument("streamId") { 
                        // Every player argument is optional, so each caller fills only the ones
                        // for its kind of content (stream, VOD or series episode). The rest stay
                        // null.
                        type = NavType.StringType
                        nullable = true
                    },
                    navArgument("vodId") { 
                        type = NavType.StringType
                        nullable = true
                    },
                    navArgument("seriesId") { 
                        // An Int argument is not made nullable here, so -1 stands for "no series"
                        // when the query omits it.
                        type = NavType.IntType 
                        defaultValue = -1
                    },
                    navArgument("episodeId") {
                        type = NavType.StringType
                        nullable = true
                    },
                    navArgument("videoTitle") {
                        type = NavType.StringType
                        nullable = true
                    },
                    navArgument("categoryId") { 
                        type = NavType.StringType
                        nullable = true
                    }
                ),
                enterTransition = { slideInHorizontally { it } },
                exitTransition = { slideOutHorizontally { -it } },
                popEnterTransition = { slideInHorizontally { -it } },
                popExitTransition = { slideOutHorizontally { it } }
            ) {
                // Only the controller is passed, and no arguments are forwarded from this entry.
                PlayerScreen(navController = navController)
            }
        }
    }
}
