/*
 * A report bottom sheet lists the tags of two string arrays in a two-column grid, above an
 * optional free-text field. The chosen tags and the text live in remember state inside the show
 * branch, so closing the sheet drops them and reopening it starts empty. Submit passes the tags
 * joined with commas, in the order they were chosen, together with the text. Closing the sheet or
 * clearing the input is left to the caller.
 */
package com.elrevan.coloryz.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elrevan.coloryz.R
import com.elrevan.coloryz.ui.theme.black2
import com.elrevan.coloryz.ui.theme.black9
import com.elrevan.coloryz.ui.theme.f7
import com.elrevan.coloryz.ui.theme.mainColor
import com.elrevan.coloryz.ui.theme.white
import com.elrevan.coloryz.views.ButtonView

/**
 * A report: tags from report_arr1 and report_arr2 (any number may be chosen) and an optional text.
 * Submit hands over the chosen tags joined with "," and the text; the caller closes the sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReportSheet(show: Boolean, onDismiss: () -> Unit, onSubmit: (selectedTag: String, inputText: String) -> Unit) {
    // When show is false nothing is composed, and the remembered selection and text are thrown
    // away.
    if (show) {
        // A snapshot list, so adding or removing a tag recomposes the chips and updates their
        // selected look.
        val selectedTags = remember { mutableStateListOf<String>() }
        var inputText by remember { mutableStateOf("") }
        val tags1 = stringArrayResource(R.array.report_arr1).toList()
        val tags2 = stringArrayResource(R.array.report_arr2).toList()
        // Toggles a tag: remove returns true when the tag was chosen, and otherwise the tag is
        // added. A text that appears in both arrays has one shared entry, so both of its chips
        // switch together.
        val onTagClick: (String) -> Unit = { if (!selectedTags.remove(it)) selectedTags.add(it) }
        // skipPartiallyExpanded makes the sheet open fully, so the text field and Submit can be
        // reached without dragging.
        ModalBottomSheet(
            onDismissRequest = onDismiss,
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = white,
            // Drag handle for the top of the report bottom sheet.
            dragHandle = { BottomSheetDefaults.DragHandle() }
        ) {
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier.navigationBarsPadding(),
                contentPadding = PaddingValues(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // maxLineSpan makes this title fill a whole row of the two-column grid instead of
                // one cell.
                item(span = { GridItemSpan(maxLineSpan) }) {
                    ReportSectionTitle(stringResource(R.string.Inappropriate_Content))
                }
                // Tags are keyed by their text in selectedTags, so the selected state follows the
                // string rather than its position.
                items(tags1) {
                    ReportTag(it, it in selectedTags, onTagClick)
                }
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Column {
                        Spacer(Modifier.height(20.dp))
                        ReportSectionTitle(stringResource(R.string.Generation_Issues))
                    }
                }
                items(tags2) {
                    ReportTag(it, it in selectedTags, onTagClick)
                }
                // The section title, the text field and Submit share one full-width grid item, so
                // they scroll together at the end of the grid.
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Column {
                        Spacer(Modifier.height(20.dp))
                        ReportSectionTitle(stringResource(R.string.Others_Optional))
                        OutlinedTextField(
                            value = inputText,
                            onValueChange = { inputText = it },
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 10.dp)
                                .height(110.dp),
                            placeholder = { Text(stringResource(R.string.report_edit_hint), color = black9, fontSize = 14.sp) }
                        )
                        // Submit stays tappable with no tags chosen and no text entered, which
                        // hands the caller two empty strings.
                        ButtonView(Modifier.fillMaxWidth(), true, false, text = stringResource(R.string.Submit)) {
                            // Example: choosing C and then A gives "C,A"; the order follows the
                            // taps, not the order of the lists.
                            onSubmit(selectedTags.joinToString(","), inputText)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Used by this sheet for each of its three section headings.
 */
@Composable
fun ReportSectionTitle(title: String) {
    Text(text = title, color = black2, fontSize = 16.sp, fontWeight = FontWeight.Bold)
}

/**
 * A tag chip: a chosen tag gets a mainColor border, an 8% mainColor fill and mainColor text, while
 * an unchosen tag has an f7 fill.
 */
@Composable
private fun ReportTag(tag: String, selected: Boolean, onClick: (String) -> Unit) {
    // An unchosen tag still carries a transparent 1dp border so that its size does not change when
    // toggled, and clickable comes before padding so the whole padded chip takes taps.
    Text(
        text = tag,
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(if (selected) mainColor.copy(alpha = 0.08f) else f7)
            .border(1.dp, if (selected) mainColor else Color.Transparent, RoundedCornerShape(8.dp))
            .clickable { onClick(tag) }
            .padding(horizontal = 8.dp, vertical = 10.dp),
        color = if (selected) mainColor else black2,
        fontSize = 13.sp,
        textAlign = TextAlign.Center
    )
}
