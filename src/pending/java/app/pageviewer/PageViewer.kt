/*
 * Shows a full-screen pager over the media in a PageViewState. It slides in from the right edge
 * while visible is true. pageViewer creates one PagerState and passes it to both the pager and
 * pageCounterBar, so the bar's select toggle always acts on the page in view. pagerItem scales and
 * fades each page by its distance from the current page. It draws the media through the
 * ImageEngine and adds a play button over videos. A system back press and the bar's back text both
 * call onDismissRequest, while the confirm text calls onClickSure only when sureEnabled is true.
 */
package app.pageviewer

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.lerp
import kotlin.math.absoluteValue
import media.ImageEngine
import media.MediaResource
import media.R
import media.query.PageViewState

@Composable
internal fun pageViewer(
    pageViewState: PageViewState,
    imageEngine: ImageEngine,
    requestOpenVideo: (MediaResource) -> Unit,
    onClickSure: () -> Unit,
) {
    // Enter and exit both offset by the full width (it), so the viewer slides in from the right
    // edge and back out to it over 350 ms.
    AnimatedVisibility(
        visible = pageViewState.visible,
        modifier = Modifier.fillMaxSize(),
        enter = slideInHorizontally(
            animationSpec = tween(
                durationMillis = 350,
                easing = LinearOutSlowInEasing,
            ),
            initialOffsetX = { it },
        ),
        exit = slideOutHorizontally(
            animationSpec = tween(
                durationMillis = 350,
                easing = LinearOutSlowInEasing,
            ),
            targetOffsetX = { it },
        ),
    ) {
        // enabled follows visible, so back presses stop being caught as soon as visible turns
        // false, even while the exit slide is still running.
        BackHandler(enabled = pageViewState.visible, onBack = pageViewState.onDismissRequest)
        // The page count lambda reads resources.size on each query, so the count follows the list.
        // AnimatedVisibility drops its content after exiting, so each new showing creates a fresh
        // state that starts at initialPage.
        val pagerState: PagerState = rememberPagerState(initialPage = pageViewState.initialPage) {
            pageViewState.resources.size
        }
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            containerColor = colorResource(R.color.color_page_background),
            contentWindowInsets = WindowInsets(0, 0, 0, 0),
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .padding(paddingValues)
                    .fillMaxSize(),
            ) {
                // Keying each page by its resource key keeps a page's composed state tied to that
                // resource rather than to its position if the list changes.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1.0f),
                    key = { pageViewState.resources[it].key },
                ) {
                    // The same pagerState goes to every page, so each one can measure its own
                    // distance from the scroll position.
                    pagerItem(
                        modifier = Modifier.fillMaxSize(),
                        pagerState = pagerState,
                        index = it,
                        imageEngine = imageEngine,
                        mediaResource = pageViewState.resources[it].media,
                        requestOpenVideo = requestOpenVideo,
                    )
                }

                // The bar receives the same pagerState as the pager, which keeps it on the page
                // being shown.
                pageCounterBar(
                    modifier = Modifier.fillMaxWidth(),
                    pageViewState = pageViewState,
                    pagerState = pagerState,
                    onClickSure = onClickSure,
                )
            }
        }
    }
}

@Composable
private fun pageCounterBar(
    modifier: Modifier,
    pageViewState: PageViewState,
    pagerState: PagerState,
    onClickSure: () -> Unit,
) {
    // derivedStateOf only produces a new value when currentPage points at a different resource, so
    // the bar does not recompose on every scroll frame. Indexing requires resources to be
    // non-empty.
    val currentResource by remember {
        derivedStateOf {
            pageViewState.resources[pagerState.currentPage]
        }
    }
    // 底部工具条
    Box(
        modifier = modifier
            .background(colorResource(R.color.color_transparent_50))
            .navigationBarsPadding()
            .fillMaxWidth()
            .height(56.dp),
    ) {
        Text(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .clip(CircleShape)
                .clickable(onClick = pageViewState.onDismissRequest)
                .padding(horizontal = 20.dp, vertical = 6.dp),
            text = stringResource(R.string.back),
            fontSize = 16.sp,
            fontStyle = FontStyle.Normal,
            fontWeight = FontWeight.Normal,
            color = colorResource(R.color.color_primary),
        )
        // Reading selectState.value subscribes to it, so the toggle redraws when the selection
        // changes. A tap passes the resource currently in view.
        SelectOption(
            modifier = Modifier
                .align(Alignment.Center)
                .size(24.dp),
            selectState = currentResource.selectState.value,
        ) {
            pageViewState.onClickSelect(currentResource)
        }
        // When sureEnabled is false, the text is still shown in white but has no click handling.
        Text(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .then(
                    if (pageViewState.sureEnabled) {
                        Modifier
                            .clip(CircleShape)
                            .clickable(onClick = onClickSure)
                    } else {
                        Modifier
                    },
                )
                .padding(horizontal = 20.dp, vertical = 6.dp),
            text = pageViewState.sureText,
            fontSize = 16.sp,
            fontStyle = FontStyle.Normal,
            fontWeight = FontWeight.Normal,
            color = colorResource(
                if (pageViewState.sureEnabled) {
                    R.color.color_sure
                } else {
                    R.color.white
                },
            ),
        )
    }
}

@Composable
private fun pagerItem(
    modifier: Modifier,
    pagerState: PagerState,
    index: Int,
    imageEngine: ImageEngine,
    mediaResource: MediaResource,
    requestOpenVideo: (MediaResource) -> Unit,
) {
    // 离当前页越远，缩放越小、越透明
    val fraction by remember {
        // Example: with currentPage 2 and offset 0.3, page 3 gets |(2−3)+0.3| = 0.7, so fraction =
        // lerp(0.8, 1.0, 0.3) = 0.86. Page 2 gets 0.3, giving 0.94. Any page one or more pages
        // away stays at 0.8.
        derivedStateOf {
            val pageOffset =
                ((pagerState.currentPage - index) + pagerState.currentPageOffsetFraction).absoluteValue
            lerp(
                start = 0.8f,
                stop = 1.0f,
                fraction = 1f - pageOffset.coerceIn(0f, 1f),
            )
        }
    }
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        // The graphicsLayer block reads fraction in the layer phase, so scrolling updates scale
        // and alpha without recomposing the page.
        Box(
            modifier = Modifier
                .graphicsLayer {
                    scaleX = fraction
                    scaleY = fraction
                    alpha = fraction
                },
            contentAlignment = Alignment.Center,
        ) {
            // Content is resolved with imageEngine as its receiver, so the engine decides how the
            // resource is drawn.
            with(imageEngine) {
                Content(mediaResource)
            }
            // The icon sits centered over the media inside the same scaled Box. Because clip comes
            // before clickable, the ripple is circular. Because padding comes after clickable, the
            // touch area is 70 dp across while the icon is 50 dp.
            if (mediaResource.isVideo) {
                VideoPlayIcon(
                    modifier = Modifier
                        .clip(CircleShape)
                        .clickable {
                            requestOpenVideo.invoke(mediaResource)
                        }
                        .padding(10.dp)
                        .size(50.dp),
                )
            }
        }
    }
}
