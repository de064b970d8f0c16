package me.torvarex.app.ui.user.components

import androidx.compose.runtime.Composable
import me.torvarex.app.network.entity.UserInfo
import me.torvarex.app.ui.user.UserCenterActions

// Renders the header with sample user data and default actions.
@Composable
private fun UserCenterTopHeaderPreview() {
    // The long nickname and signature and the three tags of rising length fill the header with far
    // more text than typical data, so the preview shows how its layout handles overflow.
    UserCenterTopHeader(
        UserInfo(
            userId = "90",
            headerImgUrl = "",
            city = "广州",
            constellation = "处女座",
            loveTitle = "9876",
            tagList = listOf(
                UserInfo.UserTab(null, "1", "Tag 1"),
                UserInfo.UserTab(null, "2", "Another Tag"),
                UserInfo.UserTab(null, "3", "Longer Tag Name")
            ),
            id = "54321",
            sex = 2,
            role = "LIEGE",
            loveHeadUrl = "12345",
            nickName = "女生默认头像效果男生名称二十四个字二十四个字啊啊",
            signature = "This is a signature description. It can be quite long and should wrap correctly.",
            province = "广东",
        ),
        null,
        UserCenterActions(),
    )
}
