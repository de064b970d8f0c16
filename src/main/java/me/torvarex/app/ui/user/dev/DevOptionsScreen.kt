/*
 * Builds a developer settings screen for picking an app environment, entering a custom web host
 * with a protocol choice, reading build details and clearing the WebView and image disk caches.
 * DevOptionsScreen owns all editable state and passes values and setter lambdas down to the
 * private section composables, which keep no state of their own. The caller's host string is split
 * into a Protocol and a bare host once, edited as two parts, and joined again only when the bottom
 * button fires onSave. That button is enabled only while a derived flag sees the environment or
 * the joined host differ from the starting values.
 */
package me.torvarex.app.ui.user.dev

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.just.agentweb.AgentWebConfig

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import me.torvarex.app.common.ext.navigationBarSafePadding
import me.torvarex.app.ui.common.components.AppScreen
import me.torvarex.app.utils.AppEnvironment
import me.torvarex.app.utils.DevInfo
import me.torvarex.app.utils.rememberMutableStateOf

/**
 * Takes the starting environment and full host string, shows editors for both, and reports the
 * edited pair only through onSave when the bottom button is pressed; devInfo is only displayed.
 */
@Composable
fun DevOptionsScreen(
    initialEnvironment: AppEnvironment = AppEnvironment.DEV,
    initialCustomH5Host: String = "",
    devInfo: DevInfo,
    onSave: (AppEnvironment, String) -> Unit = { _, _ -> },
) {
    // 状态管理
    var selectedEnvironment by rememberMutableStateOf(initialEnvironment)
    // One SnackbarHostState survives recomposition and is shared by the AppScreen snackbar slot
    // and both cache actions, so their messages appear in the same host.
    val snackbarHostState = remember { SnackbarHostState() }
    // This scope is tied to the composition, so coroutines launched from the buttons are cancelled
    // when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // The context is read here because LocalContext is only readable during composition, not
    // inside the click lambdas that need it.
    val context = LocalContext.current

    val (initialProtocol, initialHost) = remember(initialCustomH5Host) {
        // HTTPS is tested first, so a value that matches both prefixes is read as HTTPS.
        if (initialCustomH5Host.startsWith(Protocol.HTTPS.prefix)) {
            Protocol.HTTPS to initialCustomH5Host.removePrefix(Protocol.HTTPS.prefix)
        } else if (initialCustomH5Host.startsWith(Protocol.HTTP.prefix)) {
            Protocol.HTTP to initialCustomH5Host.removePrefix(Protocol.HTTP.prefix)
        } else {
            // 默认或无前缀处理
            Protocol.HTTP to initialCustomH5Host
        }
    }
    // These are the editable copies. The text field edits only the bare host, and the protocol is
    // chosen separately by the chips.
    var selectedProtocol by rememberMutableStateOf(initialProtocol)
    var customHost by rememberMutableStateOf(initialHost)

    // 判断是否有任何配置发生变化
    val hasChanges by remember(selectedEnvironment, initialCustomH5Host) {
        derivedStateOf {
            val envChanged = selectedEnvironment != initialEnvironment
            // A blank host is compared with initialHost, so typing and then clearing back to ""
            // from an empty start counts as no change. A non-blank host is compared as the joined
            // string, so changing only the protocol on the same host also counts as a change.
            val hostChanged = if (customHost.isBlank()) {
                customHost != initialHost
            } else {
                // 比较拼接后的值
                val currentFullHost = selectedProtocol.prefix + customHost
                currentFullHost != initialCustomH5Host
            }
            envChanged || hostChanged
        }
    }

    AppScreen(
        title = "开发设置",
        onBackClick = {},
        bottomBar = {
            BottomSaveBar(hasChanges) {
                // 未填写端口时默认使用 9000
                val fullHost = if (customHost.isNotEmpty()) {
                    val portSuffix = if (customHost.contains(":")) customHost else "${customHost}:9000"
                    selectedProtocol.prefix + portSuffix
                } else {
                    ""
                }
                // The screen does not reset its own state after saving. It only hands the
                // environment and the joined host to the caller.
                onSave(selectedEnvironment, fullHost)
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            item(content = ComposableSingletonsDevOptionsScreen.item_spacer_8)

            item {
                // Selection is hoisted, so EnvironmentSection redraws from selectedEnvironment
                // rather than holding its own choice.
                EnvironmentSection(
                    selected = selectedEnvironment,
                    onSelectionChanged = { selectedEnvironment = it },
                )
            }

            item {
                CustomH5HostSection(
                    protocol = selectedProtocol,
                    onProtocolChange = { selectedProtocol = it },
                    host = customHost,
                    onHostChanged = { customHost = it })
            }

            item { CompileInfoSection(devInfo) }

            item {
                ActionsSection("清除WebView缓存") {
                    AgentWebConfig.clearDiskCache(context)
                    // clearDiskCache runs on the thread that handles the click. The snackbar is
                    // launched only after it returns.
                    scope.launch { showWebViewCacheCleared(snackbarHostState) }
                }
            }

            item {
                ActionsSection("清除图片磁盘缓存") {
                    // Both the image cache clearing and the snackbar run inside one IO coroutine,
                    // and the shared snackbarHostState is passed in for the message.
                    scope.launch(Dispatchers.IO) { clearImageCache(context, snackbarHostState) }
                }
            }

            // --- 页脚 ---
            item(content = ComposableSingletonsDevOptionsScreen.item_spacer_16)
        }
    }
}

// --- UI 组件 ---

// 可复用的分区标题
@Composable
private fun SectionTitle(title: String) {
    Text(
        text = title,
        modifier = Modifier.padding(bottom = 8.dp),
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold
    )
}

// 第一项：环境切换
@Composable
private fun EnvironmentSection(
    selected: AppEnvironment,
    onSelectionChanged: (AppEnvironment) -> Unit
) {
    Column {
        SectionTitle("环境切换")
        // FlowRow wraps the options onto further lines when they do not fit the width.
        FlowRow(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .padding(4.dp)
        ) {
            // Shows one option per AppEnvironment entry, in declaration order.
            AppEnvironment.entries.forEach { env ->
                val isSelected = (env == selected)
                // The row and its RadioButton call the same callback, so tapping the label or the
                // button selects the same environment.
                Row(
                    modifier = Modifier
                        .selectable(
                            selected = isSelected, onClick = { onSelectionChanged(env) })
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    RadioButton(selected = isSelected, onClick = { onSelectionChanged(env) })

                    Text(
                        text = env.displayName,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
    }
}

@Composable
private fun BottomSaveBar(isSaveEnable: Boolean, onSave: () -> Unit) {
    // Enabled is driven by hasChanges from DevOptionsScreen, so a press always follows at least
    // one edit away from the starting values.
    ElevatedButton(
        onClick = onSave,
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .navigationBarSafePadding(),
        enabled = isSaveEnable,
        colors = ButtonDefaults.buttonColors(containerColor = Color.Black),
    ) {
        ComposableSingletonsDevOptionsScreen.saveButtonText(this)
    }
}

// 第二项：自定义H5 Host
@Composable
private fun CustomH5HostSection(
    protocol: Protocol,
    onProtocolChange: (Protocol) -> Unit,
    host: String,
    onHostChanged: (String) -> Unit,
) {
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "自定义Web地址",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // 遍历所有协议选项，动态创建 Chip
                Protocol.entries.forEach { protocolOption ->
                    FilterChip(
                        selected = protocol == protocolOption,
                        onClick = { onProtocolChange(protocolOption) },
                        label = { Text(protocolOption.name) }
                    )
                }
            }
        }
        // The field holds only the bare host. The prefix is drawn as leading text and is not part
        // of the value, so the prefix is added just once when saving.
        OutlinedTextField(
            value = host,
            onValueChange = onHostChanged,
            modifier = Modifier.fillMaxWidth(),
            placeholder = ComposableSingletonsDevOptionsScreen.hostPlaceholder,
            // 添加 leadingIcon 作为输入框的前缀
            leadingIcon = {
                Text(
                    text = protocol.prefix, // 动态显示前缀
                    modifier = Modifier.padding(start = 12.dp), // 调整内边距
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            },
            trailingIcon = {
                if (host.isNotEmpty()) {
                    // Shown only for a non-empty host. Clearing sets the host to "", which makes a
                    // later save send an empty host.
                    IconButton(onClick = { onHostChanged("") }) {
                        ComposableSingletonsDevOptionsScreen.clearTextIcon()
                    }
                }
            },
            singleLine = true
        )
    }
}

// 第三项：编译信息 (静态数据)
@Composable
private fun CompileInfoSection(devInfo: DevInfo) {

    Column {
        SectionTitle("编译信息")
        // Lists the seven DevInfo fields as label and value rows inside an outlined box.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(8.dp))
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            InfoRow("编译时间", devInfo.buildTime)
            InfoRow("编译类型", devInfo.buildType)
            InfoRow("git分支", devInfo.branchName)
            InfoRow("Hash", devInfo.lastCommitNumber)
            InfoRow("提交信息", devInfo.lastCommitMessage)
            InfoRow("提交人", devInfo.lastCommitAuthor)
            InfoRow("提交时间", devInfo.lastCommitTime)
        }
    }
}

@Composable
private fun InfoRow(label: String, value: String) {
    // Top alignment keeps the label level with the first line when a value such as a commit
    // message wraps.
    Row(verticalAlignment = Alignment.Top) {
        Text(
            "$label: ",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.SemiBold
        )
        Text(
            value,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurface
        )
    }
}

// 带按钮的操作区域
@Composable
private fun ActionsSection(content: String, onClick: () -> Unit) {
    // The column wraps one full-width button whose label comes from content.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        ElevatedButton(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
        ) { Text(content) }
    }
}

// --- 预览 ---
@Preview(showBackground = true)
@Composable
fun DevOptionsScreenPreview() {
    // Fixed sample build data, used only for the preview.
    val mockDevInfo = DevInfo(
        branchName = "master",
        lastCommitNumber = "ccab6d3",
        lastCommitMessage = "fix:个人中心领航员价格取值，ai帮写Url修改",
        lastCommitAuthor = "dev-user",
        lastCommitTime = "2026-01-19 17:47:54 +0800",
        buildTime = "2026-01-19 17:48:50",
        buildType = "release"
    )

    MaterialTheme {
        // The preview leaves the environment at its DEV default and passes a no-op onSave, so
        // pressing save has no effect there.
        DevOptionsScreen(
            initialCustomH5Host = "http://192.168.1.1",
            devInfo = mockDevInfo,
            onSave = { _, _ -> }
        )
    }
}
