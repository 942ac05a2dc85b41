/*
 * Shows a full-screen text editor for the file belonging to one song and asks for confirmation
 * before leaving with unsaved edits. EditorContent loads the file's text on the IO dispatcher into
 * a TextFieldValue state, and a flag records whether the text has since moved away from that
 * loaded text. The flag controls whether the Save button shows and whether back (system or
 * toolbar) finishes the activity directly or opens the close-without-saving dialog. Saving passes
 * the current text to LyricFiles and TableStore, then closes. TextFieldWithDefaults draws the
 * field with a transparent container, focuses it once and scrolls it so the cursor stays visible
 * when the field resizes.
 */
package app.dialog

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import app.R
import app.io.FileHelper
import app.io.TableStore
import app.theme.EditorColors
import app.util.Analytics
import app.util.LyricFiles
import app.util.EventType
import app.widget.scaleClickable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Builds the dialog state for leaving with unsaved edits from the close-without-saving title and
 * message strings; onConfirm runs when the user confirms.
 */
@Composable
private fun rememberNotSaveTipState(
    colors: EditorColors = EditorColors.default(),
    onConfirm: () -> Unit = {}
) = rememberTipDialogState(
    title = stringResource(R.string.close_without_saving),
    message = stringResource(R.string.close_without_saving_tip),
    colors = colors,
    onConfirm = onConfirm
)

@Composable
fun EditorContent(songId: Long, colors: EditorColors = EditorColors.default()) {
    // The cast requires the composable to be hosted directly in an Activity, because both closing
    // paths call finish on it.
    val activity = LocalContext.current as Activity
    // Destructured into the current value and its setter; lambdas built in this composition, such
    // as onSave, read the value as of this composition.
    val (value, onValueChange) = remember { mutableStateOf(TextFieldValue()) }
    // Text as last loaded from the file, used to detect edits
    var savedText by remember { mutableStateOf("") }
    // Drives both the visibility of the Save button and whether back asks before closing.
    var hasChanged by remember { mutableStateOf(false) }
    // Confirming the dialog finishes the activity without saving the edited text.
    val notSaveTipState = rememberNotSaveTipState(colors, onConfirm = { activity.finish() })
    val onBack = {
        if (hasChanged) {
            notSaveTipState.show()
        } else {
            activity.finish()
        }
    }
    // The text is handed to LyricFiles and TableStore before finishing, and the screen closes
    // whatever those calls do.
    val onSave = {
        LyricFiles.save(activity, songId, value.text)
        TableStore.getInstance().save(activity, songId, value.text)
        LyricFiles.showToast(activity, R.string.saved)
        activity.finish()
    }
    // Routes the system back gesture through the same check as the toolbar back icon.
    BackHandler(onBack = onBack)
    // Keyed on songId, so a different song reloads its file and discards the text currently in the
    // field.
    LaunchedEffect(songId) {
        // Records an Edit event each time the effect starts, that is, once per songId.
        Analytics.getInstance().track(EventType.Edit)
        withContext(Dispatchers.IO) {
            val file = LyricFiles.lyricFile(activity, songId)
            // Kept in state so the change check below can compare against it after recomposition.
            savedText = FileHelper.read(file)
            onValueChange(TextFieldValue(savedText))
            // Set after the load so that filling the field with the file's text does not count as
            // a user edit.
            hasChanged = false
        }
    }
    if (!hasChanged) {
        // Runs only while nothing has changed, so once hasChanged turns true this effect leaves
        // composition and stops comparing. Keying on value.text re-runs the check after each edit;
        // an edit that restores the loaded text does not clear the flag.
        // Compared with the loaded text of the same composition: an effect still queued for the
        // empty initial value must not see the text loaded since.
        val loadedText = savedText
        LaunchedEffect(value.text) {
            if (value.text != loadedText) {
                hasChanged = true
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
            .statusBarsPadding()
            .imePadding()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The toolbar back icon shares onBack, so it prompts exactly when the system back
            // gesture does.
            Icon(
                painter = painterResource(R.drawable.ic_back),
                contentDescription = null,
                modifier = Modifier
                    .scaleClickable(onClick = onBack)
                    .padding(5.dp),
                tint = colors.primary
            )
            Text(
                text = stringResource(R.string.edit_table_data_file_header),
                modifier = Modifier
                    .padding(horizontal = 10.dp)
                    .weight(1f),
                color = colors.primary,
                fontSize = 20.sp
            )
            // The Save button appears only after an edit; before any change the row holds just the
            // icon and header.
            if (hasChanged) {
                Text(
                    text = stringResource(R.string.save),
                    modifier = Modifier
                        .clip(RoundedCornerShape(50.dp))
                        .background(colors.accent)
                        .clickable(onClick = onSave)
                        .padding(horizontal = 15.dp, vertical = 5.dp),
                    color = colors.onAccent,
                    fontSize = 15.sp,
                    lineHeight = 15.sp
                )
            }
        }
        // Takes the rest of the column below the 56 dp toolbar, and shrinks when imePadding makes
        // room for the keyboard.
        TextFieldWithDefaults(
            modifier = Modifier.fillMaxSize(),
            textColor = colors.primary,
            accentColor = colors.accent,
            value = value,
            onValueChange = onValueChange
        )
    }
}

@Composable
private fun TextFieldWithDefaults(
    modifier: Modifier = Modifier,
    textColor: Color = Color.Black,
    accentColor: Color = colorResource(R.color.accent),
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit
) {
    // Needed because scrollTo suspends, while the onSizeChanged callback that requests it is not a
    // coroutine.
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()
    val focusRequester = remember { FocusRequester() }
    // Written by onTextLayout and read at call time in onSizeChanged; it stays null until the
    // first layout, so no scroll is attempted before that.
    var textLayoutResult by remember { mutableStateOf<TextLayoutResult?>(null) }
    // The Unit key runs this once per entry into composition, so focus is not requested again on
    // recomposition.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }
    // Container and indicator colors are transparent so the column's background shows through,
    // while the cursor, selection handles and a 20% alpha selection highlight use the accent
    // color.
    EditorTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .focusRequester(focusRequester)
            .onSizeChanged { size ->
                // Scroll down when the cursor falls below the visible height of the field
                val layout = textLayoutResult
                // The modifier sits before verticalScroll, so size is the visible viewport, and
                // the callback runs when that size changes, for example when the keyboard resizes
                // the column.
                if (layout != null) {
                    val cursorRect = layout.getCursorRect(value.selection.end)
                    // Bottom of the cursor minus the viewport height: a cursor with top 900 px and
                    // height 40 px in an 800 px field gives 140.
                    val offset = (cursorRect.top + cursorRect.height - size.height).toInt()
                    // Only scrolls further down. With the example offset 140 and a scroll position
                    // of 100 it scrolls to 140; at 200 it does nothing, so a cursor already in
                    // view is not pulled upward.
                    if (offset > scrollState.value) {
                        scope.launch {
                            scrollState.scrollTo(offset)
                        }
                    }
                }
            }
            .verticalScroll(scrollState),
        textStyle = TextStyle(color = textColor, fontSize = 18.sp, lineHeight = 2.em),
        colors = TextFieldDefaults.colors(
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            disabledContainerColor = Color.Transparent,
            errorContainerColor = Color.Transparent,
            cursorColor = accentColor,
            selectionColors = TextSelectionColors(
                handleColor = accentColor,
                backgroundColor = accentColor.copy(alpha = 0.2f)
            ),
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            disabledIndicatorColor = Color.Transparent,
            errorIndicatorColor = Color.Transparent
        ),
        onTextLayout = { textLayoutResult = it }
    )
}
