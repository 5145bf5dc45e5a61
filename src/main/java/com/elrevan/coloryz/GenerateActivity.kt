/*
 * The generate screen keeps the chosen photo and style in GenerateViewModel and shows the cost of
 * the style next to the user's balance. A photo comes from the content picker, which opens only
 * after the media permission request succeeds; it is then decoded to a Bitmap. generate checks the
 * balance against the cost of the style, sending the user to PointsPayActivity when it falls
 * short. When the balance is enough, generate puts the bitmap on App and passes the style's name
 * and id as extras to MakeActivity. The balance is refreshed on every resume, so coming back from
 * a purchase updates both the check and the display.
 */
package com.elrevan.coloryz

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elrevan.coloryz.dialog.SelectStyleSheet
import com.elrevan.coloryz.ui.theme.A_ColoryzTheme
import com.elrevan.coloryz.ui.theme.black
import com.elrevan.coloryz.ui.theme.black2
import com.elrevan.coloryz.ui.theme.black9
import com.elrevan.coloryz.ui.theme.white
import com.elrevan.coloryz.viewModel.GenerateViewModel
import com.elrevan.coloryz.views.ButtonView
import com.elrevan.coloryz.views.SelectStyleView
import com.elrevan.googleplay.permission.PermissionUtils
import com.elrevan.googleplay.permission.StorePermissionListener

/**
 * 生成页：选择照片和风格，积分足够时进入制作页
 */
class GenerateActivity : BaseComposeActivity() {

    /**
     * Scoped to the activity, so the photo, the style and the balance survive configuration
     * changes.
     */
    private val viewModel: GenerateViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A template page passes the style to preselect; without the extra nothing is selected.
        if (savedInstanceState == null) {
            // Runs only on first creation: the view model outlives a rotation, so running this
            // again would replace a style the user picked since.
            viewModel.selectTemplate(intent.getIntExtra("templateId", 0))
        }
        setContent {
            A_ColoryzTheme {
                GenerateScreen()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The balance changes after buying points or generating.
        viewModel.refreshBalance()
    }

    @Composable
    fun GenerateScreen() {
        // Kept with remember rather than saved state, so an open style sheet closes after the
        // activity is recreated.
        var showSheet by remember { mutableStateOf(false) }
        // GetContent gives a null Uri when the user backs out of the picker, and the let then does
        // nothing.
        val pickLauncher =
            rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
                uri?.let {
                    // A file that does not decode keeps the previous photo and only shows a toast.
                    val bitmap = decodePhoto(it)
                    if (bitmap == null) {
                        Toast.makeText(this, getString(R.string.request_error), Toast.LENGTH_LONG).show()
                    } else {
                        viewModel.updatePhoto(bitmap)
                    }
                }
            }
        // The picker is launched only from the granted branch of requestPhoto, never directly.
        val onAddPhoto = { requestPhoto { pickLauncher.launch("image/*") } }

        // Placed outside the Scaffold; its dismiss callback is the only thing that sets showSheet
        // back to false.
        SelectStyleSheet(showSheet, viewModel) { showSheet = false }
        // The bottom button is enabled only when both a photo and a style are set, and generate
        // repeats that check with early returns.
        Scaffold(
            topBar = { TopBackBar(stringResource(R.string.AI_Coloring_Page)) { finish() } },
            bottomBar = {
                ButtonView(
                    modifier = Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding(),
                    enabled = viewModel.photo != null && viewModel.currentTemplateBean != null,
                    showIcon = true,
                    onClick = { generate() }
                )
            },
            containerColor = Color(0xFFF9F9F9)
        ) { padding ->
            Column(
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp)
            ) {
                // Clearing sets the photo to null, which returns PhotoCard to the add prompt and
                // disables the generate button.
                PhotoCard(viewModel.photo, onAdd = onAddPhoto, onClear = { viewModel.updatePhoto(null) })
                SelectStyleView(
                    modifier = Modifier.padding(top = 16.dp),
                    viewModel = viewModel,
                    onSeeAllClick = { showSheet = true }
                )
                // The cost is null until a style is chosen.
                PointsRow(viewModel.currentTemplateBean?.points, viewModel.balance)
            }
        }
    }

    /**
     * Has two states: with no photo the whole card is one tap target, and with a photo only the
     * clear icon and the change pill respond.
     */
    @Composable
    fun PhotoCard(photo: Bitmap?, onAdd: () -> Unit, onClear: () -> Unit) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(4f / 3f)
                .clip(RoundedCornerShape(16.dp))
                .background(black9),
            contentAlignment = Alignment.Center
        ) {
            // Tapping anywhere on the empty card starts the same permission-then-picker flow as
            // the change pill.
            if (photo == null) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .clickable(onClick = onAdd),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    Text(
                        text = stringResource(R.string.Generate_text1),
                        color = white,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = stringResource(R.string.Generate_text2),
                        color = white,
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp)
                    )
                    Row(
                        modifier = Modifier
                            .padding(top = 8.dp)
                            .clip(RoundedCornerShape(30.dp))
                            .background(black)
                            .padding(horizontal = 20.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(painter = painterResource(R.mipmap.icon_add_white), contentDescription = null)
                        Text(
                            text = stringResource(R.string.Add_Photo),
                            color = white,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(start = 6.dp)
                        )
                    }
                }
            } else {
                // Fit keeps the whole photo visible inside the 4:3 card, with the black9
                // background showing in any unused space.
                Image(
                    bitmap = photo.asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
                // Tapping this only clears the photo; the style stays selected.
                Image(
                    painter = painterResource(R.mipmap.icon_clear),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(10.dp)
                        .clickable(onClick = onClear)
                )
                // The translucent pill sits over the bottom of the photo and uses the same onAdd
                // flow, so picking a new photo replaces the current one.
                Row(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 16.dp)
                        .clip(RoundedCornerShape(30.dp))
                        .background(black.copy(alpha = 0.6f))
                        .clickable(onClick = onAdd)
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(painter = painterResource(R.mipmap.icon_add_again), contentDescription = null)
                    Text(
                        text = stringResource(R.string.Change_Photo),
                        color = white,
                        fontSize = 14.sp,
                        modifier = Modifier.padding(start = 6.dp)
                    )
                }
            }
        }
    }

    /**
     * The chosen style's cost ("--" before one is chosen) and the user's balance.
     */
    @Composable
    fun PointsRow(cost: Int?, balance: Int) {
        // SpaceBetween puts the cost at the start of the row and the balance at the end.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(white)
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(painter = painterResource(R.mipmap.icon_point_black), contentDescription = null)
                // Example: a cost of 20 shows "20 " plus point_num, and no style shows "--" plus
                // point_num.
                Text(
                    text = (cost?.toString() ?: "--") + " " + stringResource(R.string.point_num),
                    color = black2,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(start = 4.dp)
                )
            }
            // The balance is put into the Your_Points format, and trim removes any whitespace
            // around the result.
            Text(
                text = stringResource(R.string.Your_Points, balance).trim(),
                color = black9,
                fontSize = 14.sp
            )
        }
    }

    /**
     * Returns without doing anything if the photo or the style is missing.
     */
    private fun generate() {
        val style = viewModel.currentTemplateBean ?: return
        val photo = viewModel.photo ?: return
        // Example: a balance of 15 against a cost of 20 shows a toast and opens the purchase
        // screen instead of MakeActivity. A balance of exactly 20 passes. onResume then reloads
        // the balance when the user comes back.
        if (viewModel.balance < style.points) {
            Toast.makeText(this, getString(R.string.Insufficient_points), Toast.LENGTH_LONG).show()
            startActivity(Intent(this, PointsPayActivity::class.java))
            return
        }
        (application as App).selectImageBitmap = photo
        startActivity(Intent(this, MakeActivity::class.java).apply {
            // The style's display name and its id travel as extras, while the photo travels only
            // through App.
            putExtra("name", style.name)
            putExtra("templateId", style.id)
        })
    }

    /**
     * Asks for media access first; granted (fully or partly) opens the picker, refused for good
     * shows a toast.
     */
    private fun requestPhoto(openPicker: () -> Unit) {
        // Requests READ_MEDIA_IMAGES through the shared permission helper, which reports back
        // through one of the two callbacks below.
        PermissionUtils.requestStorePermission(
            this,
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES),
            object : StorePermissionListener {
                override fun requestResult(mapResult: Map<String, Boolean>?) {
                    // Any granted entry opens the picker, so partial access is enough. A null map
                    // or a map of only false values does nothing and shows no toast.
                    if (mapResult?.containsValue(true) == true) {
                        openPicker()
                    }
                }

                // Only this path tells the user anything, reusing the generic request_error text.
                override fun requestResultIsRefuse() {
                    Toast.makeText(
                        this@GenerateActivity, getString(R.string.request_error), Toast.LENGTH_LONG
                    ).show()
                }
            })
    }

    /**
     * Decodes the picked image; null when it is not one.
     */
    private fun decodePhoto(uri: Uri): Bitmap? =
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
}

/**
 * Top bar with a back arrow and a centred title; shared by the generate and template screens.
 */
@Composable
internal fun TopBackBar(title: String, onBack: () -> Unit) {
    // The bar is 56dp tall and sits below the status bar, because edge-to-edge content would
    // otherwise draw under it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .height(56.dp),
        contentAlignment = Alignment.Center
    ) {
        // Pinned to the start of the bar, while the title stays centred in the Box.
        IconButton(onClick = onBack, modifier = Modifier.align(Alignment.CenterStart)) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
        }
        // The 56dp side padding keeps the centred title from running under the back button, and a
        // long title is cut to one line with an ellipsis.
        Text(
            text = title,
            color = black2,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(horizontal = 56.dp)
        )
    }
}
