/*
 * Wraps BasicTextField in material3's filled DecorationBox so it looks like TextField while
 * handing onTextLayout to the caller. The field is always enabled and multi-line with no visual
 * transformation; cursor and selection colours come from the given TextFieldColors.
 */
package app.dialog

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation

/** A filled text field, like material3's TextField, that also reports its text layout. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditorTextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    textStyle: TextStyle,
    colors: TextFieldColors,
    onTextLayout: (TextLayoutResult) -> Unit,
) {
    // One remembered source is shared by the field and the decoration box, so the focus the field
    // reports drives the box's indicator and label states.
    val interactionSource = remember { MutableInteractionSource() }
    // BasicTextField takes selection colours from LocalTextSelectionColors rather than a
    // parameter, so they are provided around it.
    CompositionLocalProvider(LocalTextSelectionColors provides colors.textSelectionColors) {
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = modifier,
            textStyle = textStyle,
            cursorBrush = SolidColor(colors.cursorColor),
            onTextLayout = onTextLayout,
            interactionSource = interactionSource,
        ) { innerTextField ->
            TextFieldDefaults.DecorationBox(
                value = value.text,
                innerTextField = innerTextField,
                enabled = true,
                singleLine = false,
                visualTransformation = VisualTransformation.None,
                interactionSource = interactionSource,
                colors = colors,
            )
        }
    }
}
