package fenvaro.music.player.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** The "jump to the playing track" button: shown while the list is dragged, hidden after a jump. */
public class PositionImageView extends AppCompatImageView {
    public PositionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // GONE frees the button's layout space, unlike INVISIBLE.
        setVisibility(GONE);
    }

    public void release() {
        // Clears the click listener so the button stops acting and no longer references it.
        setOnClickListener(null);
    }
}
