package com.valnorix.compose.markdown.core.renders

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.valnorix.compose.markdown.widget.LoadingView
import com.vladsch.flexmark.ast.Image

/**
 * ComposableSingletons — static singleton instances of Composable lambdas for [MarkdownImage].
 *
 * Provides default [imageErrorLambda] (shows the image text, or its title) and [loadingLambda] (shows
 * [LoadingView]) as top-level Composable references with stable identity so they are not
 * recreated on every recomposition.
 *
 * @see MarkdownImage
 */
@JvmField
public val imageErrorLambda: @Composable (Image, Modifier) -> Unit =
    @Composable { image, modifier ->
        MarkdownImageErrorView(
            modifier = modifier,
            altText = image.text?.toString()?.takeIf { it.isNotEmpty() } ?: image.title?.toString()
        )
    }

/**
 * Top-level value, so the lambda keeps one identity across recompositions. It ignores the Image
 * and passes only the caller's modifier to LoadingView.
 */
@JvmField
public val loadingLambda: @Composable (Image, Modifier) -> Unit =
    @Composable { _, modifier ->
        LoadingView(modifier = modifier)
    }
