/*
 * Renders the society search screen's recent-search panel: a header row with a title and a delete
 * icon, then at most ten past queries laid out as pill-shaped chips that wrap onto new lines. It
 * reads only searchHistoryList from the state and reports taps through the actions object. The
 * icon calls onDeleteHistory. A chip hides the keyboard, clears focus and passes its entry to
 * onHistoryClick. A preview renders it with nine sample entries.
 */
package me.torvarex.app.ui.society.search.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.common.ext.truncate
import me.torvarex.app.ui.society.search.SocietySearchActions
import me.torvarex.app.ui.society.search.SocietySearchState

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SocietySearchHistory(
    searchState: SocietySearchState,
    actions: SocietySearchActions
) {
    // Both composition locals are read here during composition, since they cannot be read inside
    // the click lambdas further down.
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    Column(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                "最近搜索", color = colorResource(R.color.color_000000),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
            Image(
                painter = painterResource(id = R.mipmap.ic_society_search_history_del),
                contentDescription = "",
                modifier = Modifier
                    .size(16.dp)
                    .noRippleClick {
                        // The panel does not change the list itself; it only reports the request,
                        // and what is shown updates when the state's searchHistoryList changes.
                        actions.onDeleteHistory()
                    }
            )
        }
        SpacerV(12.dp)
        // Chips fill a row left to right and move to a new line when the width runs out, with 8dp
        // gaps between chips and between lines.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Only the first ten entries are shown. The preview's nine all appear, while a list of
            // twelve would drop its last two. An empty list draws no chips, but the header stays.
            searchState.searchHistoryList.take(10).forEach {
                // RoundedCornerShape(50) rounds by 50 percent, giving a pill. The padding comes
                // after background, so it sits inside the white fill.
                Box(
                    contentAlignment = Alignment.TopStart,
                    modifier = Modifier
                        .wrapContentSize()
                        .background(
                            color = colorResource(R.color.color_FFFFFF),
                            shape = RoundedCornerShape(50)
                        )
                        .padding(horizontal = 12.dp, vertical = 7.dp)
                        .noRippleClick {
                            // The keyboard is hidden before the callback runs. The controller can
                            // be null, hence the safe call.
                            keyboardController?.hide()
                            focusManager.clearFocus()
                            // The full entry is passed here, while the label below shows the
                            // result of truncate.
                            actions.onHistoryClick(it)
                        }
                ) {
                    Text(
                        text = it.truncate(),
                        color = colorResource(R.color.color_333333),
                        fontSize = 12.sp
                    )
                }
            }
        }
    }
}

@Preview
@Composable
fun SocietySearchHistoryPreview() {
    // Sample data checks wrapping with one longer entry among short ones, and uses a default
    // actions object.
    me.torvarex.app.ui.society.search.components.SocietySearchHistory(
        me.torvarex.app.ui.society.search.SocietySearchState(
            searchHistoryList = listOf(
                "History 1",
                "History 2",
                "Another item Another item ",
                "History 3",
                "History 4",
                "History 5",
                "History 6",
                "History 7",
                "History 8"
            )
        ),
        me.torvarex.app.ui.society.search.SocietySearchActions()
    )
}
