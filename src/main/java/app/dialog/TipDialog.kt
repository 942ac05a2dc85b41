/*
 * Shows a confirm prompt in a bottom sheet. rememberTipDialogState keeps one TipDialogState per
 * call site across recompositions. show() sets its visible flag, and the sheet is emitted on the
 * next recomposition; dismiss() clears the flag and removes it.
 */
package app.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.EditorColors
import com.holix.android.bottomsheetdialog.compose.BottomSheetDialog
import com.holix.android.bottomsheetdialog.compose.BottomSheetDialogProperties
import com.holix.android.bottomsheetdialog.compose.NavigationBarProperties

class TipDialogState {
    /**
     * Compose state, so reading it in rememberTipDialogState recomposes that caller on each
     * change; the private setter leaves show and dismiss as the only writers.
     */
    var visible by mutableStateOf(false)
        private set

    fun show() {
        visible = true
    }

    fun dismiss() {
        visible = false
    }
}

/**
 * A two-button bottom-sheet prompt (title, message, OK and Cancel), shown by the returned state's
 * show(). Either button closes it; OK runs onConfirm first.
 */
@Composable
fun rememberTipDialogState(
    title: String,
    message: String = "",
    colors: EditorColors = EditorColors.default(),
    onConfirm: () -> Unit = {},
): TipDialogState {
    // Remembered without keys, so the state survives recomposition while new title, message,
    // colours or onConfirm are still read each time.
    val state = remember { TipDialogState() }
    if (state.visible) {
        // A dismiss request from the sheet closes it without running onConfirm.
        BottomSheetDialog(
            onDismissRequest = state::dismiss,
            properties = BottomSheetDialogProperties(
                enableEdgeToEdge = true,
                navigationBarProperties = NavigationBarProperties(navigationBarContrastEnforced = false),
            ),
        ) {
            // Only the top corners are rounded; navigationBarsPadding keeps the buttons above the
            // navigation bar, since edge-to-edge is on.
            Column(
                Modifier
                    .background(colors.background, RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                    .navigationBarsPadding()
            ) {
                Text(title, Modifier.padding(20.dp), colors.primary, 20.sp, fontWeight = FontWeight.Bold)
                Text(message, Modifier.padding(horizontal = 20.dp), colors.primary, 16.sp)
                Row(
                    Modifier.padding(top = 20.dp).fillMaxWidth().padding(20.dp),
                    horizontalArrangement = Arrangement.spacedBy(20.dp)
                ) {
                    // OK gets a translucent neutral fill: 20 percent white on dark colours, 20
                    // percent black on light ones.
                    val shade = if (colors.isDark) Color.White else Color.Black
                    TipButton(stringResource(android.R.string.ok), colors.primary, shade.copy(alpha = 0.2f)) {
                        onConfirm()
                        state.dismiss()
                    }
                    TipButton(stringResource(android.R.string.cancel), colors.onAccent, colors.accent, state::dismiss)
                }
            }
        }
    }
    return state
}

@Composable
private fun RowScope.TipButton(text: String, color: Color, background: Color, onClick: () -> Unit) {
    // weight(1f) gives each button half the row; clickable comes before padding, so the whole
    // padded area is the tap target, and wrapContentSize centres the text.
    Text(
        text,
        Modifier
            .weight(1f)
            .clip(RoundedCornerShape(10.dp))
            .background(background)
            .clickable(onClick = onClick)
            .padding(15.dp)
            .wrapContentSize(),
        color,
        16.sp
    )
}
