/*
 * Shows a bottom-sheet popup where the user links a society and, for non-personal ones, goes on to
 * a second page for it, with every result reported through one close callback. LinkSocietyDialog
 * hosts LinkSocietyContent in a ComposeView wrapped for the popup, forwards each close result to
 * the caller and then dismisses itself. Dismissing also clears the LinkSocietyStateHolder shared
 * by both pages. LinkSocietyContent keeps the chosen society and a flag for which page is shown,
 * and slides horizontally between the list page and the selected-society page.
 */
package me.torvarex.app.ui.dialog

import android.app.Activity
import android.content.Context
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.findActivity
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.network.entity.SocietyDetailBean
import me.torvarex.app.ui.dialog.base.BottomSheetPopup
import me.torvarex.app.ui.publish.SelectedGoodsBean
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.R
import me.torvarex.app.common.ext.navigationBarSafePadding
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.network.entity.SocietyType
import me.torvarex.app.ui.common.components.CommonTopBg
import me.torvarex.app.ui.publish.components.SelectedSocietyContent
import me.torvarex.app.ui.publish.components.SocietyListContent
import me.torvarex.app.utils.rememberMutableStateOf

class LinkSocietyDialog(private val context: Context, selectedSociety: SocietyDetailBean? = null,
    canShowBack: Boolean,
    onClose: (society: SocietyDetailBean?, producedEvent: SelectedGoodsBean?) -> Unit): BottomSheetPopup(context) {
    /**
     * Shared by the list and selected pages, so paging state survives switching between them until
     * the dialog is dismissed.
     */
    val stateHolder = LinkSocietyStateHolder(context)

    override fun getContext(): Activity? {
        // The base constructor calls this before this class's context is set; it is null then.
        @Suppress("USELESS_CAST")
        return (context as Context?)?.findActivity()
    }

    init {
        val view = ComposeView(context).apply {
            setContent {
                // The caller's callback runs before dismiss(), so it sees the holder before
                // onDismiss clears it.
                LinkSocietyContent(selectedSociety, stateHolder, canShowBack) { society, goods ->
                    onClose(society, goods)
                    dismiss()
                }
            }
        }
        setContentView(view.inPopupWindow(context))
        // Touching outside the sheet does not dismiss it; closing goes through the content's
        // callbacks.
        setOutSideDismiss(false)
    }

    override fun onDismiss() {
        super.onDismiss()
        // The holder is cleared after the base dismissal, and the dialog should not be reused
        // afterwards.
        stateHolder.onCleared()
    }
}

@Composable
fun LinkSocietyContent(
    selectedSociety: SocietyDetailBean?,
    stateHolder: LinkSocietyStateHolder,
    canShowBack: Boolean,
    onClose: (SocietyDetailBean?, SelectedGoodsBean?) -> Unit
) {
    // Starts as the caller's society and changes only when a different non-personal society is
    // picked from the list.
    var selectedSocietyState by rememberMutableStateOf(selectedSociety)
    // Opens on the selected page only for a non-null, non-personal society; null or PERSONAL opens
    // on the list.
    var showSelected by rememberMutableStateOf(
        selectedSociety != null && selectedSociety.societyType != SocietyType.PERSONAL
    )

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(560.dp)
            .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
            .background(colorResource(id = R.color.white))
            .navigationBarSafePadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        CommonTopBg()

        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .padding(start = 16.dp, top = 24.dp, end = 16.dp, bottom = 32.dp)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // Uses the original parameter, not the current selection, so a shop-master society
                // passed in never gets a back arrow even after another society is picked.
                if (showSelected && (selectedSociety == null || !selectedSociety.isShopMaster()) && canShowBack) {
                    Image(
                        painter = painterResource(id = R.mipmap.ic_common_back),
                        contentDescription = "",
                        modifier = Modifier
                            .size(24.dp)
                            .noRippleClick {
                                showSelected = false
                            }
                            .align(Alignment.CenterStart)
                    )
                }
                Text(
                    text = "关联领地",
                    modifier = Modifier.align(Alignment.Center),
                    color = colorResource(id = R.color.color_000000),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W500
                )
                Image(
                    painter = painterResource(id = R.mipmap.ic_close),
                    contentDescription = "",
                    modifier = Modifier
                        .size(24.dp)
                        .align(Alignment.TopEnd)
                        .noRippleClick {
                            // Closing reports whatever society is currently selected, possibly
                            // null, with no goods.
                            onClose(selectedSocietyState, null)
                        }
                )
            }

            // Remembered so the same transition lambda is reused across recompositions.
            val transitionSpec: AnimatedContentTransitionScope<Boolean>.() -> ContentTransform = remember {
                {
                    val spec = tween<IntOffset>(300)
                    // Going from list to selected slides the new page in from the right and the
                    // old one out to the left; going back reverses both directions.
                    if (targetState && !initialState) {
                        slideInHorizontally(spec) { it } togetherWith
                            slideOutHorizontally(spec) { -it }
                    } else {
                        slideInHorizontally(spec) { -it } togetherWith
                            slideOutHorizontally(spec) { it }
                    }
                }
            }
            AnimatedContent(
                targetState = showSelected,
                transitionSpec = transitionSpec,
            ) { targetState ->
                if (targetState) {
                    // The selection is non-null whenever this page shows, because the flag starts
                    // true only for a non-null society and the list assigns a society before
                    // setting it.
                    SelectedSocietyContent(stateHolder, selectedSocietyState!!) {
                        onClose(selectedSocietyState, it)
                    }
                } else {
                    SocietyListContent(stateHolder) { bean ->
                        if (bean.societyType != SocietyType.PERSONAL) {
                            // Picking a different society resets the holder's page state, while
                            // picking the same one again keeps it.
                            if (selectedSocietyState?.societyId != bean.societyId) {
                                stateHolder.resetPageState()
                                selectedSocietyState = bean
                            }
                            showSelected = true
                        } else {
                            // Personal societies skip the second page and close at once with no
                            // goods.
                            onClose(bean, null)
                        }
                    }
                }
            }
        }
    }
}
