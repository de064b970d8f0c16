/*
 * Draws one pager page for a plaza content item. The image picked by the page index is scaled with
 * Fit over a black background, so any uncovered area shows black. A gradient overlay then goes
 * from transparent to dark toward the bottom. The content is fixed when the class is built, and
 * each page is drawn by calling the instance as a composable with the pager scope and the page
 * index.
 */
package me.torvarex.app.ui.eventplaza.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import coil3.compose.AsyncImage
import me.torvarex.app.R
import me.torvarex.app.network.entity.EventPlazaBean

internal class MediaPage(private val content: EventPlazaBean.EventPlazaContent) {
    @Composable
    operator fun invoke(scope: PagerScope, pageIndex: Int) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(R.color.color_000000)),
            contentAlignment = Alignment.TopStart,
        ) {
            AsyncImage(
                model = content.mediaRes?.get(pageIndex)?.path,
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
            )
            // This box is declared after the image, so it is drawn on top of it and covers the
            // same full area.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                colorResource(R.color.transparent),
                                colorResource(R.color.color_000000_60),
                            ),
                            startY = 0.4F,
                        )
                    ),
            )
        }
    }
}
