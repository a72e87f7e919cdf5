/*
 * Shows a dark panel on the left half of the screen, over a full-screen layer whose tap calls
 * onDismiss. The panel lists categories on the left and channels on the right. The only local
 * state is the chosen category and the channel list's scroll position. The visible channels are
 * worked out from that category and the channels passed in. Favourites and the current channel
 * arrive as parameters, so selecting or toggling only reports the stream through the callbacks and
 * lets the caller recompose the overlay.
 */
package com.cyvabex.ui.player

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.cyvabex.data.model.Category
import com.cyvabex.data.model.LiveStream
import com.cyvabex.ui.theme.brandAccent

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ChannelOverlay(
    categories: List<Category>,
    channels: List<LiveStream>,
    currentChannelId: String,
    favoriteIds: Set<String>,
    appLogoUrl: String? = null,
    onChannelSelect: (LiveStream) -> Unit,
    onDismiss: () -> Unit,
    onToggleFavorite: (LiveStream) -> Unit
) {
    // The id "-1" marks this added entry, and the filter below tests for the same literal, so the
    // two must change together.
    val allCategory = Category(
        categoryId = "-1",
        categoryName = "Todos",
        type = "live"
    )
    val categoriesWithAll = listOf(allCategory) + categories

    // The remember block has no keys, so the starting category is worked out only on first
    // composition. A later change to currentChannelId or categories does not reselect. The search
    // covers only the real categories; when the current channel has no matching category, the
    // fallback is the added "-1" entry.
    var selectedCategory by remember {
        // Auto-select the category containing the current channel
        val currentChannel = channels.find { it.streamId.toString() == currentChannelId }
        val category = categories.find { it.categoryId == currentChannel?.categoryId }
        mutableStateOf(category ?: categoriesWithAll.first())
    }

    // This recomputes only when the selected category or the channels list changes. For example,
    // with channels in categories "3", "3" and "7", choosing "7" leaves one row, while "-1"
    // returns the original list as it is, in its given order.
    val channelsForCategory = remember(selectedCategory, channels) {
        if (selectedCategory.categoryId == "-1") {
            channels
        } else {
            channels.filter { it.categoryId == selectedCategory.categoryId }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable { onDismiss() }
    ) {
        // The empty tap detector takes taps on the panel itself, so tapping blank panel space does
        // not reach the outer Box's dismiss handler.
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(0.5f)
                .align(Alignment.CenterStart)
                .background(Color.Black.copy(alpha = 0.9f))
                .pointerInput(Unit) { detectTapGestures() }
        ) {
            // Left Pane: Categories
            LazyColumn(
                modifier = Modifier
                    .weight(0.4f)
                    .fillMaxHeight()
                    .background(Color.DarkGray.copy(alpha = 0.2f))
                    .padding(vertical = 16.dp)
            ) {
                // Rows are keyed by position, and highlighting compares category ids rather than
                // object identity. This matters because the added entry is a new object on every
                // recomposition.
                items(categoriesWithAll.size) { index ->
                    val category = categoriesWithAll[index]
                    val isSelected = selectedCategory.categoryId == category.categoryId
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { selectedCategory = category }
                            .background(if (isSelected) Color.White.copy(alpha = 0.1f) else Color.Transparent)
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        Text(
                            text = category.categoryName,
                            color = if (isSelected) brandAccent else Color.LightGray,
                            fontSize = 14.sp,
                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    HorizontalDivider(color = Color.White.copy(alpha = 0.1f))
                }
            }

            // Right Pane: Channels
            val listState = androidx.compose.foundation.lazy.rememberLazyListState()
            
            // This effect is keyed on the category, so it also runs on first composition alongside
            // the effect below. After that, each category switch puts the channel list back at the
            // top.
            LaunchedEffect(selectedCategory) {
               listState.scrollToItem(0)
            }

            // This runs once, using the filtered list captured at first composition. If the
            // current channel is sixth in that list, index 5 is scrolled to. If it is absent (-1),
            // the list stays where it is.
            LaunchedEffect(Unit) {
                val index = channelsForCategory.indexOfFirst { it.streamId.toString() == currentChannelId }
                if (index != -1) {
                    listState.scrollToItem(index)
                }
            }

            LazyColumn(
                modifier = Modifier
                    .weight(0.6f)
                    .fillMaxHeight()
                    .padding(vertical = 16.dp),
                state = listState
            ) {
                // Lazy list keys must be unique, so a streamId that appears twice in one
                // category's list would make the list throw.
                items(
                    items = channelsForCategory,
                    key = { it.streamId }
                ) { stream ->
                    val isSelected = stream.streamId.toString() == currentChannelId
                    // A tap reports the stream as the selection, and a long press reports it for a
                    // favourite toggle. Both go through the callbacks and change nothing here.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .combinedClickable(
                                onClick = { onChannelSelect(stream) },
                                onLongClick = { onToggleFavorite(stream) }
                            )
                            .background(if (isSelected) Color.White.copy(alpha = 0.1f) else Color.Transparent)
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Logo
                        val painter = rememberAsyncImagePainter(appLogoUrl)
                        // The stream's own icon is used unless it is null or blank; otherwise the
                        // app logo is used. The app-logo painter is also shown when loading fails
                        // or the data is null.
                        AsyncImage(
                            model = ImageRequest.Builder(LocalContext.current)
                                .data(if (!stream.streamIcon.isNullOrBlank()) stream.streamIcon else appLogoUrl)
                                .crossfade(true)
                                .build(),
                            contentDescription = stream.name,
                            modifier = Modifier
                                .size(32.dp)
                                .clip(CircleShape),
                            error = painter,
                            fallback = painter
                        )
                        
                        // This gap separates the round logo from the channel name.
                        Spacer(modifier = Modifier.width(12.dp))
                        
                        // A null name shows as an empty label. Weight 1 gives the name the
                        // remaining width, which keeps the heart at the row's end.
                        Text(
                            text = stream.name ?: "",
                            color = if (isSelected) brandAccent else Color.LightGray,
                            fontSize = 14.sp,
                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                            modifier = Modifier.weight(1f),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        
                        // The favourite test uses the string form of streamId, the same form used
                        // for currentChannelId. Tapping the heart toggles the favourite the same
                        // way a long press does.
                        if (favoriteIds.contains(stream.streamId.toString())) {
                            Icon(
                                imageVector = Icons.Default.Favorite,
                                contentDescription = "Favorite",
                                modifier = Modifier
                                    .size(16.dp)
                                    .padding(start = 4.dp)
                                    .clickable { onToggleFavorite(stream) },
                                tint = Color.Red
                            )
                        }
                    }
                    // The divider sits inside the same lazy item as its row, so the scroll index
                    // above still counts exactly one item per channel.
                    HorizontalDivider(color = Color.White.copy(alpha = 0.05f))
                }
            }
        }
    }
}
