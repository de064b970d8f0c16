/*
 * Footer composables for a paged list: a spinner while the next page loads, and a grey text line
 * once no more data exists. Both use the same full-width, centred box with 12dp vertical padding,
 * so the footer keeps the same layout whichever one is shown.
 */
package me.torvarex.app.ui.common.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.R

/**
 * Takes no parameters and holds no state. The caller decides when to show it.
 */
@Composable
fun LoadingMore() {
    Box(
        modifier = Modifier.fillMaxWidth().wrapContentHeight().padding(vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        // The spinner is fixed at 20dp so it stays small inside the padded footer.
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = colorResource(R.color.color_000000)
        )
    }
}

/**
 * Takes no parameters, so its text, colour and size are fixed here.
 */
@Composable
fun NoMoreData() {
    Box(
        modifier = Modifier.fillMaxWidth().wrapContentHeight().padding(vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        // Renders fixed 14sp text with the colour taken from resources.
        Text(
            text = "没有更多了",
            color = colorResource(R.color.color_555555),
            fontSize = 14.sp
        )
    }
}
