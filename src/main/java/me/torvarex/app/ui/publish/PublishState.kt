/*
 * Holds the whole state of the publish form as one immutable value: the kind of post, media, text,
 * place, visibility, activity timing and limits, service choice, AI writing settings and any
 * linked goods, society or joint order. As a data class, it is changed by copy(), and equality
 * compares every field.
 */
package me.torvarex.app.ui.publish

import androidx.compose.ui.text.input.TextFieldValue
import me.torvarex.app.navigation.param.JointShareOrder
import me.torvarex.app.network.entity.SocietyDetailBean
import me.torvarex.app.ui.address.PoiActivity
import me.torvarex.app.ui.dialog.AiTone

/**
 * Null fields mean nothing has been chosen yet. content is a TextFieldValue, so the cursor and
 * selection stay with the text.
 */
data class PublishState(
    val publishType: PublishType = PublishType.GENERAL,
    val selectedMedias: List<UploadableMedia> = emptyList(),
    val title: String = "",
    val showAiContent: Boolean = false,
    val selectedTone: AiTone = AiTone.HAPPY,
    val aiCreateCount: Int = 0,
    val selectedMotion: String = "口语",
    val aiCreateRunning: Boolean = false,
    val content: TextFieldValue = TextFieldValue(),
    val position: PoiActivity.SelectedPoiInfo? = null,
    val visibleScope: VisibleScope = VisibleScope.ALL,
    val activityStartTime: Long? = null,
    val activityEndTime: Long? = null,
    val activityPeopleLimit: Int? = null,
    val isLimit: Int = -1,
    //供需
    val selectedServer: Pair<String, Int>? = null,
    val serverPrice: String? = null,
    //ai
    val aiCreateContent: String = "",
    val selectedGoods: SelectedGoodsBean? = null,
    val selectedSociety: SocietyDetailBean? = null,
    //是否是H5跳转过来
    val fromH5: Boolean = false,

    //是否是拼单购买
    val jointShareOrder: JointShareOrder? = null,
)
