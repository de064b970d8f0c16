/*
 * Draws the society search top bar: a back icon, a rounded text field, a clear icon and a search
 * label. The bar keeps no text state of its own. It reads everything from SocietySearchState and
 * sends each user action to a callback in SocietySearchActions. The effect below gives the field
 * focus and raises the keyboard whenever results are hidden. Both ways of submitting, the
 * keyboard's Search key and the search label, clear focus, hide the keyboard and then call
 * onSearch.
 */
package me.torvarex.app.ui.society.search.components

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.ui.society.search.SocietySearchActions
import me.torvarex.app.ui.society.search.SocietySearchState

/**
 * 搜索框
 */
@Composable
fun SocietyTopSearchBar(
    searchState: SocietySearchState,
    actions: SocietySearchActions
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // remember keeps one FocusRequester across recompositions, so the requester the effect calls
    // is the same one attached to the text field.
    val focusRequester = remember {
        FocusRequester()
    }
    //获取自动搜索框焦点
    LaunchedEffect(searchState.showSearchResult, block = {
        if (!searchState.showSearchResult){
            // The effect restarts each time showSearchResult changes, including the first
            // composition. Focus and the keyboard are requested only when it is false.
            // keyboardController may be null, and then show is skipped.
            focusRequester.requestFocus()
            keyboardController?.show()
        }
    })
    Row(
        modifier = Modifier
            .statusBarsPadding()
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(vertical = 12.dp, horizontal = 0.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A tap anywhere in this padded box around the back icon calls onBack.
        Box(modifier = Modifier
            .wrapContentSize()
            .padding(start = 16.dp)
            .noRippleClick {
                actions.onBack.invoke()
            }, contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(id = R.mipmap.ic_common_back),
                contentDescription = "",
                modifier = Modifier.size(24.dp)
            )
        }
        SpacerH(width = 12.dp)
        // weight(1f) lets the pill take all width left between the back icon and the search label,
        // at a fixed height of 34dp.
        Row(
            modifier = Modifier
                .weight(1f)
                .height(34.dp)
                .background(color = Color(0xFFE3E6EB), shape = RoundedCornerShape(24.dp)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            SpacerH(width = 14.dp)
            // The field is controlled: it shows searchState.searchText and only reports edits
            // through onSearchValueChanged. If the caller does not write the new text back into
            // the state, typing leaves the field unchanged.
            BasicTextField(
                value = searchState.searchText,
                onValueChange = { actions.onSearchValueChanged.invoke(it) },
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .focusRequester(focusRequester),
                readOnly = false,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = {
                    if (searchState.searchText.isNotBlank()){
                        //取消焦点
                        focusManager.clearFocus()
                        //1.隐藏键盘
                        keyboardController?.hide()
                        // A Search key press with blank text does nothing. For example, "  " is
                        // blank, so no search runs. Otherwise focus is cleared, the keyboard is
                        // hidden, and the current state text is passed to onSearch.
                        actions.onSearch.invoke(searchState.searchText)
                    }
                }),
                singleLine = true,
                maxLines = 1,
                decorationBox = { innerTextField ->
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        // The hint is drawn in the same Box before innerTextField, so the field
                        // draws over it. Because isBlank is checked, input made only of spaces
                        // still shows the hint.
                        if (searchState.searchText.isBlank()){
                            Text(text = "搜索领地", color = colorResource(R.color.color_888888), fontSize = 14.sp)
                        }
                        innerTextField.invoke()
                    }
                }
            )
            SpacerH(width = 14.dp)
            // The clear icon and its trailing spacer appear only for non-blank text. Since the
            // field has weight(1f), it shrinks by the icon's 20dp plus 12dp of spacing when they
            // appear.
            if (searchState.searchText.isNotBlank()){
                Image(
                    painter = painterResource(id = R.mipmap.ic_society_search_del),
                    contentDescription = "",
                    modifier = Modifier
                        .size(20.dp)
                        .noRippleClick {
                            actions.onClearContent.invoke()
                        }
                )
                SpacerH(width = 12.dp)
            }
        }
        // Search button is only clickable when there is text to search for
        Box(modifier = Modifier
            .wrapContentSize()
            .padding(start = 12.dp, end = 16.dp)
            .noRippleClick(searchState.searchText.isNotBlank()) {
                // These steps follow the Search key path, so both ways of submitting leave focus
                // and the keyboard in the same state before onSearch runs.
                focusManager.clearFocus()
                keyboardController?.hide()
                actions.onSearch.invoke(searchState.searchText)
            }, contentAlignment = Alignment.TopStart) {
            // The label color uses the same isNotBlank check as the click gate: color_333333 when
            // a search is possible, and color_888888 (the hint color) otherwise.
            Text(
                text = stringResource(R.string.search),
                color = colorResource(
                    if (searchState.searchText.isNotBlank()) R.color.color_333333
                    else R.color.color_888888
                ),
                fontSize = 16.sp
            )
        }
    }
}

/**
 * The preview uses empty text, so it shows the hint, no clear icon and the color_888888 label. All
 * callbacks do nothing.
 */
@Preview
@Composable
fun SearchTopBarPreview() {
    SocietyTopSearchBar(
        searchState = SocietySearchState(searchText = ""),
        actions = SocietySearchActions(
            onBack = {},
            onSearchValueChanged = {},
            onSearch = {},
            onClearContent = {}
        )
    )
}
