/*
 * Image renderer that ignores the image node and shows a loading view in its place, sized by the
 * given modifier.
 */
package com.valnorix.compose.markdown.core.renders

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.valnorix.compose.markdown.widget.LoadingView
import com.vladsch.flexmark.ast.Image

/**
 * 加载中
 */
class LoadingImageWidgetRenderer : ImageWidgetRenderer {
    @Composable
    override operator fun invoke(node: Image, modifier: Modifier) {
        LoadingView(modifier)
    }

}
