package me.torvarex.app.ui.home.poi.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.common.ext.navigationBarSafePadding
import me.torvarex.app.network.entity.PoiBottomSheetDetailBean

@Composable
fun BottomSheetFooterContainer(societyInfo: PoiBottomSheetDetailBean.SocietyInfo?, content: @Composable BoxScope.() -> Unit) {
  // Emitted as a sibling before the box, so the caller's layout decides how the two stack.
  SocietyEntry(societyInfo)
  // Height comes before padding, so the navigation-bar inset is taken out of the fixed 85dp rather
  // than added to it. Background precedes padding so white fills the padded area too.
  Box(
    modifier = Modifier
      .fillMaxWidth()
      .height(85.dp)
      .background(Color.White)
      .padding(horizontal = 16.dp)
      .navigationBarSafePadding(), content = content
  )
}

@Composable
fun CommonTagsRow(list: List<String>?) {
  Row(
    modifier = Modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.spacedBy(4.dp),
    verticalAlignment = Alignment.Top
  ) {
    // A null list still draws an empty full-width row. Tags never wrap.
    list?.forEach {
      Box(
        modifier = Modifier
          .border(
            width = 0.5.dp,
            color = Color(0xFFCDCCCC),
            shape = RoundedCornerShape(4.dp)
          )
          .padding(horizontal = 6.dp, vertical = 4.dp)
      ) {
        Text(
          text = it,
          color = Color(0xFF333333),
          fontSize = 12.sp
        )
      }
    }
  }
}
