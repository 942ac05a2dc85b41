/*
 * A click modifier with no indication that shrinks the element to 90 percent while a press is
 * held.
 */
package app.widget

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.scale

/** Clickable without ripple: the element shrinks a little while pressed. */
fun Modifier.scaleClickable(onClick: () -> Unit): Modifier = composed {
    // composed gives each element its own source; the pressed state collected from it drives the
    // scale, so clickable must use this same source.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    scale(if (pressed) 0.9f else 1f)
        .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
}
