/*
 * Holds prebuilt composable lambdas for the developer options screen: two spacers for lazy list
 * items, the save button label, the host field placeholder and a clear-text icon.
 */
package me.torvarex.app.ui.user.dev

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerV

internal object ComposableSingletonsDevOptionsScreen {
  /**
   * Both spacers take a LazyItemScope receiver, so they can be passed straight in as lazy list
   * item content.
   */
  val item_spacer_8: @Composable LazyItemScope.() -> Unit =
    @Composable { SpacerV(8.dp) }

  val item_spacer_16: @Composable LazyItemScope.() -> Unit =
    @Composable { Spacer(modifier = Modifier.height(16.dp)) }

  val saveButtonText: @Composable RowScope.() -> Unit =
    @Composable { Text(text = "保存配置") }

  val hostPlaceholder: @Composable () -> Unit =
    @Composable { Text(text = "请输入ip（默认9000端口）") }

  /**
   * The contentDescription lets accessibility services announce this icon.
   */
  val clearTextIcon: @Composable () -> Unit =
    @Composable { Icon(painter = painterResource(R.mipmap.ic_redpacket_close), contentDescription = "Clear text") }
}
