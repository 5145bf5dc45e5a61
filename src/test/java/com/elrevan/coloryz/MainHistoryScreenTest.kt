/*
 * Shares task helpers, also used by the detail tests, and checks the History tab. HistoryTasks
 * submits tasks through MakeViewModel directly with a drawn bitmap and, if asked, waits for the
 * final state. It also switches tabs and gets the HistoryViewModel from an owner. The test moves
 * from the empty view to three tasks, one each running, failed and finished, and opens the only
 * finished one.
 */
package com.elrevan.coloryz

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.elrevan.coloryz.viewModel.HistoryViewModel
import com.elrevan.coloryz.viewModel.HistoryViewModelFactory
import com.elrevan.coloryz.viewModel.MakeViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The user's tasks, made as the make screen submits them, and the History tab's parts. */
internal object HistoryTasks {
    /**
     * Clickable nodes other than the bottom tabs; the tests count these as the task cells that can
     * be opened.
     */
    val grid = hasClickAction() and !SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)
    /**
     * An indeterminate progress indicator, shown by a running task.
     */
    val spinner = hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)

    /** A [size]-pixel photo in style 101 (10 points); waits for the task's end when [wait]. */
    fun make(app: App, size: Int, wait: Boolean = true): String {
        // A white square with a red circle at its centre: for 400 px, the circle is centred at
        // (200, 200) with radius about 133.3.
        app.selectImageBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply {
            Canvas(this).apply { drawColor(Color.WHITE); drawCircle(size / 2f, size / 2f, size / 3f, Paint().apply { color = Color.RED }) }
        }
        // The photo is handed over through app.selectImageBitmap and submitted with template 101.
        val make = MakeViewModel(app).apply { make(101) }
        // The task id is set only once the submission has been accepted.
        AppTestSupport.waitUntil { make.taskId.isNotEmpty() }
        if (wait) AppTestSupport.waitUntil { make.state == "succeed" || make.state == "failed" }
        // With wait false the id is returned while the task may still be running.
        return make.taskId
    }

    fun tab(compose: ComposeTestRule, name: String) {
        compose.onNode(hasText(name) and hasClickAction()).performClick()
        compose.waitForIdle()
    }

    /**
     * The factory supplies the App; the provider returns the instance already held by the owner if
     * there is one, so the test reads the screen's own state.
     */
    fun history(owner: ViewModelStoreOwner, app: App) = ViewModelProvider(owner, HistoryViewModelFactory(app))[HistoryViewModel::class.java]
}

@RunWith(RobolectricTestRunner::class)
class MainHistoryScreenTest {
    @get:Rule(order = 0)
    val backend = AppTestSupport.Backend()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun showsEmptyViewThenTasksInTheirStatesAndOpensTheDetail() {
        val app = compose.activity.application as App
        deviceSignIn(app)
        HistoryTasks.tab(compose, "History")
        compose.waitForText("No coloring pages yet")
        compose.onNodeWithText("Try Now").performClick()
        // The empty view's Try Now opens the generate screen.
        assertEquals(GenerateActivity::class.java.name, shadowOf(compose.activity).nextStartedActivity.component!!.className)

        // Bought points pay for the three 10-point tasks below.
        storePurchase(compose.activity, "coloryz_points_100")
        val done = HistoryTasks.make(app, 400)
        // As the assertion below shows, this 16-pixel task ends failed.
        HistoryTasks.make(app, 16)
        HistoryTasks.tab(compose, "Home")
        // Leaving and returning to the tab makes it load both tasks.
        HistoryTasks.tab(compose, "History")
        val vm = HistoryTasks.history(compose.activity, app)
        AppTestSupport.waitUntil { vm.dataList?.data?.size == 2 && !vm.isRefreshing }
        // a large photo keeps the renderer busy long enough to see the task running
        HistoryTasks.make(app, 3000, wait = false)
        // Pull to refresh so that the third, still running task is listed.
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        compose.waitForIdle()
        AppTestSupport.waitUntil { vm.dataList?.data?.size == 3 && !vm.isRefreshing }
        // Newest first: drop(1) skips the running task, leaving the 16-pixel failed one and then
        // the 400-pixel finished one.
        assertEquals(listOf("failed", "succeed"), vm.dataList!!.data!!.drop(1).map { it.task_status })
        // the running task spins, the failed one shows its icon, only the finished one opens
        assertEquals(1, compose.onAllNodes(HistoryTasks.spinner).fetchSemanticsNodes().size)
        val cells = compose.onAllNodes(HistoryTasks.grid)
        // Of the three cells only the finished one is clickable.
        assertEquals(1, cells.fetchSemanticsNodes().size)
        cells[0].performClick()
        val detail = shadowOf(compose.activity).nextStartedActivity
        assertEquals(HistoryDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(done, detail.getStringExtra("taskId"))
        // The detail receives the finished task's id and its server image URL.
        assertEquals("${AppTestSupport.server.baseUrl}/files/$done.png", detail.getStringExtra("imageUrl"))
    }
}
