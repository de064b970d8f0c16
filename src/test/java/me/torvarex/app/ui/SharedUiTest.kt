/*
 * Tests four shared UI pieces in Robolectric: the wheel date picker, the load-more hook of a lazy
 * list, the permission helper's tip and settings flow, and the confirm popup. Each test drives its
 * piece with gestures, shadow calls or clicks, then checks the counters and captured values that
 * its callbacks update. Popups are shown on the UI thread, and the main looper is idled before
 * their nodes are queried; compose content goes through setContent on the rule's activity.
 */
package me.torvarex.app.ui

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.unit.dp
import com.hjq.permissions.permission.PermissionLists
import java.time.LocalDate
import java.util.concurrent.TimeUnit
import me.torvarex.app.ui.common.components.LazyLoadMore
import me.torvarex.app.ui.common.components.timepicker.WheelDatePicker
import me.torvarex.app.ui.dialog.CommonConfirmDialog
import me.torvarex.app.utils.PermissionHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SharedUiTest {
    /**
     * Launches an empty ComponentActivity that hosts the composed content, the permission requests
     * and the popups.
     */
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * A getter, so each use reads the rule's current activity.
     */
    private val activity get() = compose.activity

    /** Rows of the default 128dp-high, 5-row wheel. */
    private fun swipeWheel(selectedText: String, rows: Int) =
        compose.onNodeWithText(selectedText).performTouchInput {
            // slow, so the wheel snaps to the nearest row instead of flinging on; the touch slop
            // moves nothing
            val distance = rows * (128 / 5f).dp.toPx() + Math.signum(rows.toFloat()) * viewConfiguration.touchSlop
            // The finger moves up for a positive rows value, which advances the wheel to later
            // entries (1月 plus three rows gives 4月). A negative value drags down to earlier
            // entries.
            swipe(center, center - Offset(0f, distance), durationMillis = 2000)
        }

    @Test
    fun wheelDatePicker_dayColumnFollowsMonthLengthAndLeapYears() {
        // Holds the date from the last snap and stays null until the picker reports one.
        var snapped: LocalDate? = null
        compose.setContent {
            // Starting on the 31st means each later month change must clamp the day to the new
            // month's length.
            WheelDatePicker(startDate = LocalDate.of(2024, 1, 31), rangeYear = 2020..2030) { snapped = it }
        }
        // January plus three rows is April, which has 30 days, so the 31st becomes 2024-04-30.
        swipeWheel("1月", 3)
        compose.waitForIdle()
        assertEquals(LocalDate.of(2024, 4, 30), snapped)
        compose.onNodeWithText("31日").assertDoesNotExist()

        // April minus two rows is February 2024. That is a leap year, so the day clamps to 29.
        swipeWheel("4月", -2)
        compose.waitForIdle()
        assertEquals(LocalDate.of(2024, 2, 29), snapped)
        compose.onNodeWithText("29日").assertExists()
        compose.onNodeWithText("30日").assertDoesNotExist()

        // One year back is 2023, not a leap year, so February ends on the 28th.
        swipeWheel("2024年", -1)
        compose.waitForIdle()
        assertEquals(LocalDate.of(2023, 2, 28), snapped)
        compose.onNodeWithText("28日").assertExists()
        compose.onNodeWithText("29日").assertDoesNotExist()
    }

    @Test
    fun lazyLoadMore_asksOncePerArrivalAtTheEnd() {
        // Twenty rows of 30dp in a 100dp list leave the last row off screen at first.
        val rows = mutableStateListOf<Int>().apply { addAll(0 until 20) }
        var loads = 0
        compose.setContent {
            val state: LazyListState = rememberLazyListState()
            LazyColumn(Modifier.height(100.dp).testTag("list"), state) {
                items(rows.size) { Text("row $it", Modifier.height(30.dp)) }
            }
            // The hook is attached to the same state as the list, and each call it makes bumps
            // loads.
            state.LazyLoadMore { loads++ }
        }
        val list = compose.onNodeWithTag("list")
        compose.waitForIdle()
        // The end is not in view yet, so nothing has been asked for.
        assertEquals(0, loads)

        list.performScrollToIndex(19)
        compose.waitForIdle()
        assertEquals(1, loads)
        // moved, but the last row is still on screen and no page came in
        list.performScrollToIndex(16)
        compose.waitForIdle()
        assertEquals(1, loads)

        // A new page makes row 19 no longer the last. Adding rows by itself must not trigger
        // another load.
        compose.runOnIdle { rows.addAll(20 until 40) }
        compose.waitForIdle()
        assertEquals(1, loads)
        // Reaching the new end, row 39, is a second arrival and brings a second load.
        list.performScrollToIndex(39)
        compose.waitForIdle()
        assertEquals(2, loads)
    }

    @Test
    fun deniedPermission_showsTipThenOffersTheSettingsPage() {
        val camera = PermissionLists.getCameraPermission()
        var denied = 0
        var backFromSettings = 0
        // The granted callback throws, so a grant would fail the test.
        fun request() = PermissionHelper.requestRuntimePermission(
            activity, camera, jumpSettingsResult = { backFromSettings++ }, onDenied = { denied++ }
        ) { error("not granted") }
        // Checks that only CAMERA was asked for, then replies with the request code of that same
        // request.
        fun answer(result: Int) {
            val asked = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(result))
        }

        // First ask: the tip shows while the system prompt is up; the user then denies it.
        compose.runOnUiThread { request() }
        // Gives the helper 300ms to show its tip while the request is pending.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        compose.onNodeWithText("相机权限使用说明").assertExists()
        Thread.sleep(300) // the helper times the answer by the wall clock: a person takes a moment
        compose.runOnUiThread { answer(PackageManager.PERMISSION_DENIED) }
        compose.waitForIdle()
        assertEquals(1, denied)
        compose.onNodeWithText("相机权限使用说明").assertDoesNotExist()
        compose.onNodeWithText("去设置开启").assertDoesNotExist()

        // Second ask: the system no longer prompts and denies at once, so no tip but the settings dialog.
        compose.runOnUiThread { request() }
        // Here the answer comes straight after the request, with no sleep, so the helper measures
        // almost no wall time.
        compose.runOnUiThread { answer(PackageManager.PERMISSION_DENIED) }
        // Gives the settings dialog time to appear.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(2, denied)
        compose.onAllNodesWithText("相机权限使用说明").assertCountEquals(1)
        compose.onNodeWithText("暂不开启").assertExists()
        compose.onNodeWithText("去设置开启").performClick()
        compose.waitForIdle()
        // The settings button starts the app-details page for a result, and the shadow records
        // that intent.
        val settings = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        compose.onNodeWithText("去设置开启").assertDoesNotExist()

        // The permission is granted before the page returns, so the helper sees it on the way
        // back. The result is RESULT_CANCELED, and the helper still reports the return.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        compose.runOnUiThread { shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null) }
        compose.waitForIdle()
        assertEquals(1, backFromSettings)
    }

    @Test
    fun commonConfirmDialog_buttonsRunTheirCallbacksAndClose() {
        var cancels = 0
        var confirms = 0
        // lateinit because the dialog is built inside the UI-thread lambda.
        lateinit var first: CommonConfirmDialog
        compose.runOnUiThread {
            first = CommonConfirmDialog(activity, "标题", "内容", enableCancel = true, cancelClick = { cancels++ }) { confirms++ }
            first.showPopupWindow()
        }
        // Lets the popup finish showing before its buttons are looked up.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        compose.onNodeWithText("取消").performClick()
        compose.waitForIdle()
        // Only cancel ran, and the popup closed.
        assertEquals(1 to 0, cancels to confirms)
        assertFalse(first.isShowing)

        lateinit var second: CommonConfirmDialog
        compose.runOnUiThread {
            // This dialog has no content text and renames the confirm button. The counters carry
            // over, so cancels stays 1.
            second = CommonConfirmDialog(activity, "标题", confirmText = "好的", enableCancel = true, cancelClick = { cancels++ }) { confirms++ }
            second.showPopupWindow()
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        compose.onNodeWithText("好的").performClick()
        compose.waitForIdle()
        assertEquals(1 to 1, cancels to confirms)
        assertFalse(second.isShowing)
    }
}
