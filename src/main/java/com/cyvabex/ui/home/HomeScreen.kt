/*
 * Builds the main screen: a navigation rail, an account header, and either the live, movie or
 * series browser or another screen chosen from the rail. Nearly all state comes from HomeViewModel
 * flows collected here. The rail writes the chosen menu id back through selectMenu, and a when
 * block maps that id to a screen. In the browser, the view model's focused item drives the details
 * pane and the favourite toggle. Two overlays layer over the browser, one for choosing a category
 * and one for exclusive events, and a loading layer covers everything while the loading status is
 * non-null.
 */
package com.cyvabex.ui.home

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.outlined.Event
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.LiveTv
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Tv
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.ui.PlayerView
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.cyvabex.data.model.VodItem
import com.cyvabex.data.model.WatchProgress
import com.cyvabex.ui.agenda.SportsAgendaScreen
import com.cyvabex.ui.cards.ContentCard
import com.cyvabex.ui.favorites.FavoritesScreen
import com.cyvabex.ui.history.HistoryScreen
import com.cyvabex.ui.home.components.LifecycleObserverDisposable
import com.cyvabex.ui.home.components.LivePreviewListener
import com.cyvabex.ui.home.components.PlayerListenerDisposable
import com.cyvabex.ui.search.SearchScreen
import com.cyvabex.ui.settings.SettingsScreen
import com.cyvabex.ui.theme.brandAccent
import com.cyvabex.ui.theme.deepBlueBackground

/**
 * Each entry's id is what selectMenu stores and what the when block in HomeScreen matches. "live",
 * "movie" and "series" have no branch of their own and all open ContentMenu; "live" switches it to
 * the channel layout. The rail shows the entries in this list's order.
 */
private val menuItems = listOf(
    NavigationItem("live", "En Vivo", Icons.Outlined.LiveTv, Icons.Filled.LiveTv),
    NavigationItem("movie", "Películas", Icons.Outlined.Movie, Icons.Filled.Movie),
    NavigationItem("series", "Series", Icons.Outlined.Tv, Icons.Filled.Tv),
    NavigationItem("favorites", "Favoritos", Icons.Outlined.FavoriteBorder, Icons.Filled.Favorite),
    NavigationItem("history", "Historial", Icons.Outlined.History, Icons.Filled.History),
    NavigationItem("search", "Buscar", Icons.Outlined.Search, Icons.Filled.Search),
    NavigationItem("agenda", "Agenda", Icons.Outlined.Event, Icons.Filled.Event),
    NavigationItem("settings", "Ajustes", Icons.Outlined.Settings, Icons.Filled.Settings)
)

/** Home: menu rail, account header, rows (live, movies, series) or the screen of the chosen menu. */
@Composable
fun HomeScreen(
    navController: NavHostController,
    onCategoryClick: (HomeContentItem) -> Unit,
    onMediaClick: (VodItem) -> Unit,
    onWatchClick: (WatchProgress) -> Unit,
    viewModel: HomeViewModel = hiltViewModel()
) {
    val menu by viewModel.selectedMenu.collectAsState()
    val loading by viewModel.loadingStatus.collectAsState()
    val error by viewModel.errorMessage.collectAsState()
    val logout by viewModel.logoutTrigger.collectAsState()
    // Pops the whole back stack, popUpTo(0) inclusive, before showing login, so going back from
    // the login screen cannot return here. It is shared by the logout flag and the settings
    // screen's logout callback.
    val toLogin = { navController.navigate("login") { popUpTo(0) { inclusive = true } } }

    // Keyed on the flag, so it runs again whenever the value changes, but it navigates only when
    // the value is true.
    LaunchedEffect(logout) { if (logout) toLogin() }

    // Children stack in declaration order, with the rail and content first and the loading layer
    // last, so the loading layer covers them.
    Box(Modifier.fillMaxSize().background(deepBlueBackground)) {
        Row(Modifier.fillMaxSize()) {
            NavigationRail(containerColor = Color.Black.copy(alpha = 0.3f)) {
                // The selected entry both highlights and swaps to its filled icon, and both checks
                // read the same menu value.
                menuItems.forEach { nav ->
                    NavigationRailItem(
                        selected = menu == nav.id,
                        onClick = { viewModel.selectMenu(nav.id) },
                        icon = { Icon(if (menu == nav.id) nav.selectedIcon else nav.icon, contentDescription = null) },
                        label = { Text(nav.label) }
                    )
                }
            }
            // The content column takes all the width the rail leaves.
            Column(Modifier.weight(1f).padding(16.dp)) {
                AccountHeader(viewModel)
                // The view model's error text sits under the header whichever menu is shown.
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                when (menu) {
                    "favorites" -> FavoritesScreen(onItemClick = onCategoryClick)
                    "history" -> HistoryScreen(onItemClicked = onWatchClick)
                    "search" -> SearchScreen(onItemClick = onCategoryClick)
                    "agenda" -> SportsAgendaScreen(onItemClicked = onCategoryClick)
                    "settings" -> SettingsScreen(onLogout = toLogin, onForceUpdate = { viewModel.forceContentUpdate() })
                    else -> ContentMenu(menu == "live", viewModel, onCategoryClick, onMediaClick)
                }
            }
        }
        // A non-null status shows its stage message and a determinate bar. Progress is passed as a
        // lambda, so the bar reads the current value each time it draws.
        loading?.let { status ->
            Column(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.8f)), Arrangement.Center, Alignment.CenterHorizontally) {
                Text(status.stage.message, color = Color.White)
                LinearProgressIndicator(progress = { status.progress }, modifier = Modifier.width(320.dp).padding(top = 12.dp))
            }
        }
    }
}

/**
 * The header line holds an optional logo and the app name, which fills the spare width. Status
 * texts follow and appear only when their values call for them.
 */
@Composable
private fun AccountHeader(viewModel: HomeViewModel) {
    val appName by viewModel.appName.collectAsState()
    val logo by viewModel.appLogoUrl.collectAsState()
    val user by viewModel.xtreamUser.collectAsState()
    val expiry by viewModel.expirationDate.collectAsState()
    val near by viewModel.isExpirationNear.collectAsState()
    val trial by viewModel.trialTimeRemaining.collectAsState()
    val update by viewModel.hasUpdateAvailable.collectAsState()
    val online by viewModel.isNetworkAvailable.collectAsState()
    // One warning colour is shared by the trial text and the near-expiry notice.
    val warn = Color(0xFFFFC107)
    Row(Modifier.fillMaxWidth().padding(bottom = 8.dp), Arrangement.spacedBy(16.dp), Alignment.CenterVertically) {
        logo?.let { AsyncImage(model = it, contentDescription = "Logo", modifier = Modifier.size(40.dp)) }
        Text(appName ?: "", color = Color.White, style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
        if (!online) Text("Sin conexión", color = MaterialTheme.colorScheme.error)
        // The update notice is a button that switches to the settings menu; it does not start an
        // update itself.
        if (update) TextButton(onClick = { viewModel.selectMenu("settings") }) { Text("Actualización disponible", color = brandAccent) }
        user?.let { Text("Usuario: $it", color = Color.White) }
        // Text returns Unit, so the elvis operator falls back only when trial is null. A trial of
        // "3 días" shows only "Prueba: 3 días". With no trial, the expiry date shows instead, and
        // with neither, nothing shows.
        trial?.let { Text("Prueba: $it", color = warn) } ?: expiry?.let { Text("Vence: $it", color = Color.LightGray) }
        if (near) Text("Tu cuenta vence pronto", color = warn)
    }
}

/**
 * Browser for the live, movie and series menus. It shows a strip of featured titles and a category
 * button first. In live mode it then shows the selected category's channels beside a live preview
 * and details; otherwise it shows vertical rows of posters beside a details pane. Overlays for
 * category choice and exclusive events draw over all of it.
 */
@Composable
private fun ContentMenu(isLive: Boolean, viewModel: HomeViewModel, onCategoryClick: (HomeContentItem) -> Unit, onMediaClick: (VodItem) -> Unit) {
    // rows, selected and focused stay State holders because parts below pass them on whole or read
    // .value lazily.
    val rows = viewModel.contentRows.collectAsState()
    val selected = viewModel.selectedCategoryName.collectAsState()
    val focused = viewModel.focusedItem.collectAsState()
    val featured by viewModel.featuredMovies.collectAsState()
    val logo by viewModel.appLogoUrl.collectAsState()
    val eventsTitle by viewModel.exclusiveEventsTitle.collectAsState()
    val eventsImg by viewModel.exclusiveEventsImg.collectAsState()
    val showEvents by viewModel.showExclusiveEventsModal.collectAsState()
    // The category overlay's open flag is local to this composition, unlike the events modal flag,
    // which comes from the view model.
    val expanded = remember { mutableStateOf(false) }
    // The exclusive events are the items of the row whose title equals eventsTitle. With no such
    // row the list is empty and the events card is hidden.
    val events = rows.value.firstOrNull { it.title == eventsTitle }?.items.orEmpty()

    Box {
        Column {
            LazyRow(Modifier.height(96.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(featured) { vod ->
                    Card(onClick = { onMediaClick(vod) }, modifier = Modifier.width(170.dp).fillMaxHeight()) {
                        Box(contentAlignment = Alignment.BottomStart) {
                            // The image falls back in order: first backdrop, then cover, then
                            // stream icon. An empty backdrop list falls through the same way a
                            // null one does.
                            AsyncImage(model = vod.backdropPath?.firstOrNull() ?: vod.cover ?: vod.streamIcon, contentDescription = null,
                                contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
                            Text(vod.name, color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.fillMaxWidth().background(Color.Black.copy(alpha = 0.6f)).padding(4.dp))
                        }
                    }
                }
            }
            // The button shows the selected category name, or "Categorías" while none is selected.
            // Tapping it opens the category overlay.
            TextButton(onClick = { expanded.value = true }) {
                Text(selected.value ?: "Categorías", color = Color.White)
                Icon(Icons.Filled.ArrowDropDown, contentDescription = null, tint = Color.White)
            }
            // True when any row holds an item with the focused item's id that is marked favourite.
            // It sets the label of the toggle button in DetailsPane.
            val favorite = rows.value.any { row -> row.items.any { it.id == focused.value?.id && it.isFavorite } }
            if (isLive) {
                // The live layout lists only the selected category's channels. A selection that
                // matches no row title, or a null selection, gives an empty list.
                val channels = rows.value.firstOrNull { it.title == selected.value }?.items.orEmpty()
                Row {
                    LazyColumn(Modifier.width(320.dp).fillMaxHeight()) {
                        items(channels.size, LiveTvItemKey({ it.id }, channels), LiveTvItemContentType(LiveTvNullContentType, channels)) { index ->
                            Box(Modifier.focusProperties { canFocus = false }.clickable { onCategoryClick(channels[index]) }) {
                                LiveTvSplitPanelItem(channels, index, logo ?: "", focused, viewModel)
                            }
                        }
                    }
                    Column(Modifier.weight(1f).padding(start = 16.dp)) {
                        if (events.isNotEmpty()) {
                            // The order of these three calls matters. The current focus is saved
                            // first, then replaced by a synthetic item of type
                            // "exclusive_transition", which DetailsPane hides, and only then does
                            // the modal open. Closing the modal calls restorePreExclusiveItem to
                            // bring back the saved item.
                            Card(onClick = {
                                viewModel.savePreExclusiveItem()
                                viewModel.setFocusedItem(HomeContentItem("exclusive_transition", eventsTitle, eventsImg, "exclusive_transition"))
                                viewModel.setShowExclusiveEventsModal(true)
                            }, modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp)) {
                                Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                                    eventsImg?.let { AsyncImage(model = it, contentDescription = null, modifier = Modifier.size(64.dp, 36.dp)) }
                                    Text(eventsTitle, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(start = 8.dp))
                                }
                            }
                        }
                        LivePreview(viewModel)
                        // The live layout passes no details, so the pane shows only the title and
                        // the favourite button.
                        DetailsPane(focused.value, null, favorite, viewModel)
                    }
                }
            } else {
                val details by viewModel.focusedItemDetails.collectAsState()
                val listState = rememberLazyListState()
                // When the selected category changes, its row is scrolled to the top of the list.
                // A title not found in rows gives -1 and no scroll. Because focusing a card below
                // also sets the category, moving focus into another row scrolls that row into
                // place.
                LaunchedEffect(selected.value) {
                    val index = rows.value.indexOfFirst { it.title == selected.value }
                    if (index >= 0) listState.scrollToItem(index)
                }
                Row {
                    LazyColumn(Modifier.weight(1f), listState) {
                        items(rows.value) { row ->
                            Text(row.title, color = Color.White, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(vertical = 6.dp))
                            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                items(row.items) { item ->
                                    ContentCard(item, 120.dp, Modifier.onFocusChanged {
                                        // Focus, not a click, updates the category and the focused
                                        // item, so moving over cards refreshes the details pane. A
                                        // click opens the item.
                                        if (it.isFocused) { viewModel.selectCategory(row.title); viewModel.setFocusedItem(item) }
                                    }) { onCategoryClick(item) }
                                }
                            }
                        }
                    }
                    // The details pane is fixed at 320.dp to the right of the rows and uses the
                    // focused item together with its loaded details.
                    DetailsPane(focused.value, details, favorite, viewModel, Modifier.width(320.dp).padding(start = 16.dp))
                }
            }
        }
        // The events modal is composed after the category overlay, so when both are open the
        // events modal draws on top.
        if (expanded.value) Overlay({ expanded.value = false }) { CategorySelectorCardContent(rows, selected, viewModel, expanded) }
        if (showEvents) {
            // Closing hides the modal and restores the item that was focused before it opened.
            // This happens from the dimmed area, from back, from the Cerrar button and from
            // picking a channel.
            val close = { viewModel.setShowExclusiveEventsModal(false); viewModel.restorePreExclusiveItem() }
            Overlay(close) {
                Text(eventsTitle, style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(16.dp))
                LazyRow(Modifier.padding(horizontal = 12.dp)) {
                    // Picking a channel closes the modal first, which restores the earlier focus,
                    // and then hands the item to onCategoryClick.
                    items(events) { item -> LiveChannelCard(item) { close(); onCategoryClick(item) } }
                }
                TextButton(onClick = close, modifier = Modifier.align(Alignment.End).padding(8.dp)) { Text("Cerrar") }
            }
        }
    }
}

/** Modal layer over the screen; back or a tap outside the card closes it. */
@Composable
private fun Overlay(onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    val focus = remember { FocusRequester() }
    // Back closes the overlay only while the overlay is composed, because the handler leaves with
    // it.
    BackHandler(onBack = onDismiss)
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f)).clickable(onClick = onDismiss), contentAlignment = Alignment.Center) {
        // The card is capped at 760 by 480 dp and is marked as a focus group, so its children are
        // traversed together as one group.
        Card(Modifier.widthIn(max = 760.dp).heightIn(max = 480.dp).focusRequester(focus).focusGroup(), content = content)
    }
    // Focus is requested from LaunchedEffect, which runs after the first composition is applied,
    // when the requester is already attached to the card. A requestFocus call made during
    // composition would fail because the requester would not be attached yet.
    LaunchedEffect(Unit) { focus.requestFocus() }
}

@Composable
private fun LivePreview(viewModel: HomeViewModel) {
    // The player is owned by the view model. This preview only attaches a listener and a view to
    // it, and the lifecycle hooks below start and stop it through the view model.
    val player = viewModel.exoPlayer
    val isBuffering = remember { mutableStateOf(false) }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the player. The returned PlayerListenerDisposable is what runs when the player
    // changes or the preview leaves composition. The listener is given the isBuffering state that
    // shows the spinner.
    DisposableEffect(player) {
        val listener = LivePreviewListener(isBuffering)
        player.addListener(listener)
        PlayerListenerDisposable(player, listener)
    }
    // The preview resumes on ON_RESUME and stops on ON_PAUSE, so it does not keep playing while
    // the screen is paused. The observer is registered again if the lifecycle owner changes.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.resumePreview()
            if (event == Lifecycle.Event.ON_PAUSE) viewModel.stopPreviewPlayer()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
    Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(Color.Black), contentAlignment = Alignment.Center) {
        // The factory runs once per view and sets the player there with the controller hidden.
        // onRelease clears it, so a discarded view no longer holds the player.
        AndroidView(factory = { PlayerView(it).apply { this.player = player; useController = false } },
            modifier = Modifier.fillMaxSize(), onRelease = { it.player = null })
        if (isBuffering.value) CircularProgressIndicator()
    }
}

@Composable
private fun DetailsPane(item: HomeContentItem?, details: DetailedItemInfo?, favorite: Boolean, viewModel: HomeViewModel, modifier: Modifier = Modifier) {
    // Nothing is shown when there is no focused item or when the focused item is the synthetic
    // exclusive-events placeholder, so the pane is empty while that modal is open.
    if (item == null || item.type == "exclusive_transition") return
    Column(modifier.padding(top = 8.dp)) {
        details?.backdropUrl?.let {
            AsyncImage(model = it, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f))
        }
        Text(item.title ?: "", color = Color.White, style = MaterialTheme.typography.titleLarge)
        details?.let { d ->
            Text(listOfNotNull(d.year, d.genre, d.duration).joinToString(" · "), color = Color.LightGray)
            d.plot?.let { Text(it, color = Color.White, maxLines = 5, overflow = TextOverflow.Ellipsis) }
            d.cast?.let { Text("Reparto: $it", color = Color.LightGray, maxLines = 2, overflow = TextOverflow.Ellipsis) }
        }
        // The button acts on the view model's focused item, not on the item passed here. Its label
        // comes from the favorite flag the caller computed.
        OutlinedButton(onClick = { viewModel.toggleFavoriteFocusedItem() }, modifier = Modifier.padding(top = 8.dp)) {
            Text(if (favorite) "Quitar de favoritos" else "Añadir a favoritos")
        }
    }
}
