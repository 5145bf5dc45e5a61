/*
 * Tests the history detail screen: saving the picture to the gallery, deleting a task, a failed
 * download, and the report form. Robolectric has no MediaStore provider, so before each test the
 * shadow resolver is set up to route the first insert's output into an in-memory stream.
 * openFromHistory reaches the screen as a user does, through MainActivity's History tab. It
 * launches the screen for a result so closedWithOk can read the result code. The open helper
 * starts the screen directly with a chosen task id and image URL.
 */
package com.elrevan.coloryz

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.test.core.app.ActivityScenario
import com.elrevan.coloryz.viewModel.HistoryViewModel
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HistoryDetailActivityTest {
    @get:Rule(order = 0)
    val backend = AppTestSupport.Backend()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<App>()
    private val gallery = ByteArrayOutputStream()
    private lateinit var main: MainActivity
    private lateinit var opened: Intent
    /**
     * Button-role nodes other than Save to Phone. The tests rely on their order: index 1 opens the
     * report form and index 2 deletes the task.
     */
    private val iconButtons = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and !hasText("Save to Phone")

    /** MediaStore is not in Robolectric: the first picture added to the gallery lands in [gallery]. */
    @Before
    fun mediaStore() = shadowOf(app.contentResolver).run {
        // The shadow adds one to this id for each insert, so starting at 0 the first insert gets
        // .../1, the URI registered below.
        setNextDatabaseIdForInserts(0)
        registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), gallery)
    }

    /** One finished task, opened from the History tab as the user does; returns its id. */
    private fun openFromHistory(): Pair<String, ActivityScenario<HistoryDetailActivity>> {
        // Keeps the activity so later steps can read the intents it started and send a result back
        // to it.
        ActivityScenario.launch(MainActivity::class.java).onActivity { main = it }
        deviceSignIn(app)
        storePurchase(main, "coloryz_points_100")
        val id = HistoryTasks.make(app, 400)
        HistoryTasks.tab(compose, "History")
        // Waits for exactly one cell, the single task just made.
        compose.waitUntil(10_000) { compose.onAllNodes(HistoryTasks.grid).fetchSemanticsNodes().size == 1 }
        compose.onAllNodes(HistoryTasks.grid)[0].performClick()
        // Kept so the delete test can return RESULT_OK to MainActivity for this same request.
        opened = shadowOf(main).nextStartedActivityForResult.intent
        // Launched for a result so that detail.result holds the code the screen finishes with.
        return id to ActivityScenario.launchActivityForResult(opened)
    }

    private fun open(taskId: String, url: String) = ActivityScenario.launch<HistoryDetailActivity>(
        Intent(app, HistoryDetailActivity::class.java).putExtra("taskId", taskId).putExtra("imageUrl", url))

    private fun closedWithOk(detail: ActivityScenario<HistoryDetailActivity>) {
        var finishing = false
        // Polls isFinishing through onActivity and only then reads the result, so the code is
        // final when it is checked.
        compose.waitUntil(10_000) { detail.onActivity { finishing = it.isFinishing }; finishing }
        assertEquals(Activity.RESULT_OK, detail.result.resultCode)
    }

    @Test
    fun savesThePictureToTheGalleryThenDeleteClosesWithOkAndTheListReloads() {
        val (id, detail) = openFromHistory()
        compose.onNodeWithText("Save to Phone").performClick()
        AppTestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Success" }
        val file = File(app.imagePathFile, "$id.jpg")
        // The gallery receives exactly the bytes of the saved <id>.jpg file.
        assertArrayEquals(file.readBytes(), gallery.toByteArray())
        // Exactly one gallery insert is made, named after the task id.
        assertEquals("$id.jpg", shadowOf(app.contentResolver).insertStatements.single().contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME))

        compose.onAllNodes(iconButtons)[2].performClick()
        closedWithOk(detail)
        // Sends the result back to MainActivity, which then reloads the list and finds it empty.
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, null)
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("No coloring pages yet")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun saveKeepsAnExistingFileAndAFailedDownloadHidesTheDialog() {
        // The existing file's three bytes, not the downloaded image, end up in the gallery, and
        // the file is left unchanged.
        val kept = File(app.imagePathFile, "kept.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        open("kept", "${AppTestSupport.server.baseUrl}/files/style_101.png").use {
            compose.onNodeWithText("Save to Phone").performClick()
            AppTestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Success" }
            assertArrayEquals(byteArrayOf(1, 2, 3), kept.readBytes())
            assertArrayEquals(byteArrayOf(1, 2, 3), gallery.toByteArray())
        }
        open("lost", "${AppTestSupport.server.baseUrl}/files/lost.png").use { detail ->
            lateinit var vm: HistoryViewModel
            detail.onActivity { vm = HistoryTasks.history(it, app) }
            compose.onNodeWithText("Save to Phone").performClick()
            // Waits for the failed save to end before checking that the dialog is gone and no file
            // was written.
            AppTestSupport.waitUntil { !vm.showLoadingDialog }
            compose.onNodeWithText("Loading...").assertDoesNotExist()
            assertFalse(File(app.imagePathFile, "lost.jpg").exists())
            // Still one insert, from the first block: insertStatements builds up across the test,
            // so the failed save added none.
            assertEquals(1, shadowOf(app.contentResolver).insertStatements.size)
        }
    }

    @Test
    fun reportSubmitsThenDeletesTheTask() {
        val (_, detail) = openFromHistory()
        compose.onAllNodes(iconButtons)[1].performClick()
        for (text in listOf("Inappropriate Content", "Violence", "Generation Issues", "Wrong style")) compose.onNodeWithText(text).assertExists()
        compose.onNodeWithText("Wrong style").performClick()
        // Scrolls the last scrollable node until Submit is on screen; the optional text field
        // comes into view on the way.
        compose.onAllNodes(hasScrollToIndexAction()).onLast().performScrollToNode(hasText("Submit"))
        compose.onNodeWithText("Others (Optional)").assertExists()
        // The form's only text field takes the free-text reason.
        compose.onNode(hasSetTextAction()).performTextInput("Lines are missing")
        compose.onNodeWithText("Submit").performClick()
        closedWithOk(detail)
    }
}
