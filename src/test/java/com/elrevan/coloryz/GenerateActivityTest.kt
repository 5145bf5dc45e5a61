/*
 * Drives the photo-to-coloring-page screen under Robolectric, covering photo picking, style
 * choice, the point check and the hand-off to the make screen. Helpers open the activity with an
 * optional template id. One answers the permission dialog from the shadow's current grants, one
 * returns a generated JPEG to the first gallery request, and one taps a style picture by where it
 * sits against its name. Tests set the permission state on the shadow application before tapping
 * Add Photo, then call answerPermissionDialog so the activity receives a result.
 */
package com.elrevan.coloryz

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.elrevan.coloryz.viewModel.GenerateViewModel
import com.elrevan.googleplay.permission.PermissionListener
import com.elrevan.googleplay.permission.PermissionUtils
import com.elrevan.googleplay.permission.StorePermissionListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

/**
 * A getter rather than a stored value, so each use reads the application of the current
 * Robolectric environment, which is rebuilt for every test.
 */
private val app get() = RuntimeEnvironment.getApplication() as App

/**
 * The fixed 411x891dp screen keeps the layout bounds stable; pickStyle and the clear-button
 * matcher compare those bounds.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class GenerateActivityTest {
    /**
     * Order 0 makes the backend rule the outer one: it is set up before the compose rule and torn
     * down after it.
     */
    @get:Rule(order = 0)
    val backend = AppTestSupport.Backend()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * Index 0 is the partial "user selected" media permission; the tests grant it alone to model
     * partial access.
     */
    private val media = arrayOf(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, Manifest.permission.READ_MEDIA_IMAGES)
    /**
     * Assigned only by open(); reading vm or calling the helpers before open() throws.
     */
    private lateinit var screen: ActivityScenario<GenerateActivity>
    /**
     * Asks the provider each time, so it gets the instance already held in the activity's
     * ViewModelStore rather than a new one.
     */
    private val vm: GenerateViewModel
        get() {
            lateinit var vm: GenerateViewModel
            // onActivity runs the block synchronously on the main thread, so the lateinit is set
            // before the return.
            screen.onActivity { vm = ViewModelProvider(it)[GenerateViewModel::class.java] }
            return vm
        }

    private fun open(templateId: Int? = null) {
        // With a null templateId no extra is added, and the screen starts with no template chosen.
        screen = ActivityScenario.launch(Intent(app, GenerateActivity::class.java).apply { templateId?.let { putExtra("templateId", it) } })
        // Waits until "Classic" is shown before any test step touches the screen.
        compose.waitForText("Classic")
    }

    /** Answers the system permission dialog with the shadow's grant state. */
    private fun answerPermissionDialog() = screen.onActivity { a ->
        val r = shadowOf(a).lastRequestedPermission
        // Each grant result comes from checkSelfPermission, so the outcome is whatever the test
        // granted beforehand. For example, with two names requested and only the first granted,
        // the array is [GRANTED, DENIED].
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, IntArray(r.requestedPermissions.size) {
            a.checkSelfPermission(r.requestedPermissions[it])
        })
    }

    /** Answers the open gallery picker with a photo of [size] px; false when no picker is open. */
    private fun pickPhoto(size: Int): Boolean {
        // Stays false when no GET_CONTENT request is queued, which is what the denied-permission
        // test asserts.
        var picked = false
        screen.onActivity { a ->
            val req = generateSequence { shadowOf(a).nextStartedActivityForResult }
                .firstOrNull { it.intent.action == Intent.ACTION_GET_CONTENT } ?: return@onActivity
            val f = File.createTempFile("photo", ".jpg")
            // A solid blue size x size bitmap; the test later checks vm.photo's width against this
            // size (300 after the second pick).
            val b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            FileOutputStream(f).use { b.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            // Delivers RESULT_OK with the file's URI to the activity, as the gallery picker would.
            shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
            picked = true
        }
        // Lets Compose recompose with the new photo before the caller asserts anything.
        compose.waitForIdle()
        return picked
    }

    /** Taps a style's picture (right above its name). */
    private fun pickStyle(name: String) {
        val label = compose.onNodeWithText(name).fetchSemanticsNode().boundsInRoot
        compose.onNode(SemanticsMatcher("picture of $name") {
            val b = it.boundsInRoot
            // Picks a clickable node that spans the label's centre horizontally and whose bottom
            // lies from 30 px above to 1 px below the label's top. With the label top at 500, the
            // bottom must fall in 470..501.
            SemanticsActions.OnClick in it.config && label.center.x in b.left..b.right && b.bottom in label.top - 30..label.top + 1
        }).performClick()
    }

    @Test
    fun photoAndStyleOpenMakeOnceBoughtPointsCoverTheCost() {
        startApp()
        // Both media permissions are granted up front, so pickPhoto succeeds without a dialog
        // being answered.
        shadowOf(app).grantPermissions(*media)
        open()
        compose.onNodeWithText("Add Photo").performClick()
        assertTrue(pickPhoto(200))
        pickStyle("Fine lines")
        compose.onNodeWithText("10 Points").assertExists()

        compose.onNodeWithText("Generate").performClick()
        // With no points bought, the first Generate only shows the insufficient-points toast.
        assertEquals(app.getString(R.string.Insufficient_points), ShadowToast.getTextOfLatestToast())
        compose.buyPoints(started(PointsPayActivity::class.java))
        // Pauses and resumes the activity, as returning from the purchase screen would, and then
        // polls until the balance covers the 10-point cost.
        screen.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        AppTestSupport.waitUntil { vm.balance >= 10 }

        compose.onNodeWithText("Generate").performClick()
        val makeIntent = started(MakeActivity::class.java)
        assertEquals("Fine lines", makeIntent.getStringExtra("name"))
        assertEquals(101, makeIntent.getIntExtra("templateId", 0))
        // assertSame checks identity: the photo reaches the make screen as the same Bitmap object
        // stored on the App.
        assertSame(vm.photo, app.selectImageBitmap)

        // Robolectric only records started intents, so the make screen is launched by hand from
        // the recorded one.
        val make = ActivityScenario.launch<MakeActivity>(makeIntent)
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Your coloring page is ready!").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("View Now").performClick()
        val detail = started(HistoryDetailActivity::class.java)
        assertTrue(detail.getStringExtra("imageUrl")!!.startsWith(AppTestSupport.server.baseUrl + "/files/"))
        assertTrue(detail.getStringExtra("taskId")!!.isNotEmpty())
        // After View Now opens the detail, the make screen is finishing.
        make.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun chosenTemplateArrivesSelectedAndPhotoIsChangedThenCleared() {
        // Template 202 arrives preselected, shown by its 25-point cost.
        open(202)
        compose.onNodeWithText("25 Points").assertExists()
        compose.onNodeWithText("See All").performClick()
        compose.onNodeWithText("Continue").performClick()
        // After Continue no node with that text is left.
        assertTrue(compose.onAllNodesWithText("Continue").fetchSemanticsNodes().isEmpty())

        // granted in the system dialog (partial media access is enough)
        shadowOf(app).denyPermissions(*media)
        compose.onNodeWithText("Add Photo").performClick()
        // Granted only after the request, so the dialog answer reports partial access, which the
        // picker accepts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        answerPermissionDialog()
        assertTrue(pickPhoto(100))
        compose.onNodeWithText("Change Photo").performClick()
        assertTrue(pickPhoto(300))
        // A width of 300 shows that the second pick replaced the first.
        assertEquals(300, vm.photo!!.width)

        val change = compose.onNodeWithText("Change Photo").fetchSemanticsNode().boundsInRoot
        compose.onNode(SemanticsMatcher("clear") {
            // The clear button is clickable, has no text, and sits right of and wholly above the
            // Change Photo button.
            SemanticsActions.OnClick in it.config && SemanticsProperties.Text !in it.config &&
                it.boundsInRoot.left > change.right && it.boundsInRoot.bottom < change.top
        }).performClick()
        assertNull(vm.photo)
        compose.onNodeWithText("Add Photo").assertExists()
        // Clearing the photo also disables Generate.
        compose.onNodeWithText("Generate").assertIsNotEnabled()
    }

    @Test
    fun aPartlyGrantedRequestReachesItsListenerOnceWithEveryPermission() {
        open()
        shadowOf(app).denyPermissions(*media)
        // Only the partial permission is granted, so each request sees one grant and one denial.
        shadowOf(app).grantPermissions(media[0])
        val results = mutableListOf<Map<String, Boolean>?>()
        screen.onActivity {
            // Only media[1] is requested here, yet the expected map below also holds media[0].
            PermissionUtils.requestStorePermission(it, arrayOf(media[1]), object : StorePermissionListener {
                override fun requestResult(mapResult: Map<String, Boolean>?) { results += mapResult }
                override fun requestResultIsRefuse() {}
            })
        }
        answerPermissionDialog()
        screen.onActivity {
            PermissionUtils.requestPermission(it, arrayOf<String?>(*media), object : PermissionListener {
                override fun requestResult(mapResult: Map<String, Boolean>?) { results += mapResult }
                override fun requestResultIsRefuse(mapResult: Map<String, Boolean>?) {}
            })
        }
        answerPermissionDialog()
        val whole = mapOf(media[0] to true, media[1] to false)
        // Two equal entries: each listener was called exactly once, and each result held both
        // permissions.
        assertEquals(listOf(whole, whole), results)
    }

    @Test
    fun deniedMediaPermissionOpensNoPickerAndNeverAskSaysSo() {
        open()
        shadowOf(app).denyPermissions(*media)
        // With rationale true the denial is an ordinary one, not "don't ask again".
        media.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        compose.onNodeWithText("Add Photo").performClick()
        answerPermissionDialog()
        // A denial opens no picker and shows no toast.
        assertFalse(pickPhoto(100))
        assertNull(ShadowToast.getLatestToast())

        // denied again with "don't ask again": from then on the request reports the refusal
        media.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, false) }
        compose.onNodeWithText("Add Photo").performClick()
        answerPermissionDialog()
        // The first denial after the rationale flag turns false still shows no toast.
        assertNull(ShadowToast.getLatestToast())
        compose.onNodeWithText("Add Photo").performClick()
        answerPermissionDialog()
        assertFalse(pickPhoto(100))
        // Only the next request shows the request_error toast, and it still opens no picker.
        assertEquals(app.getString(R.string.request_error), ShadowToast.getTextOfLatestToast())
    }
}
