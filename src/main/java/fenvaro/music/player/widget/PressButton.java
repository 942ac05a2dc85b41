package fenvaro.music.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import listener.BooleanCallback;

/**
 * A labelled button that stays shown pressed or released as told; it does not toggle itself. The
 * type identifies the mode or preset it stands for. A touch while disabled goes to the callback.
 */
public class PressButton extends AppCompatTextView {
    private static final int PRESSED = 0xFFE91E63, PRESSED_DISABLED = 0xFF6D3A4C, RELEASED = 0xFF37474F;
    private byte type;
    private boolean press;
    private boolean pressEnable = true;
    private BooleanCallback touchCallback;

    public PressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable so it receives the whole gesture and shows press feedback.
        setClickable(true);
        updateLook();
    }

    public void setType(byte type) {
        // The byte's meaning is the caller's; the button never reads it.
        this.type = type;
    }

    public byte getType() {
        return type;
    }

    public void setPress(boolean press) {
        this.press = press;
        updateLook();
    }

    public boolean isPress() {
        return press;
    }

    /** Whether a pressed button shows in its active colour (true) or its dimmed one. */
    public void setPressEnable(boolean pressEnable) {
        this.pressEnable = pressEnable;
        updateLook();
    }

    /**
     * Sets both and recolours once.
     */
    public void setPressState(boolean press, boolean pressEnable) {
        this.press = press;
        this.pressEnable = pressEnable;
        updateLook();
    }

    public void setPressTextColor(int color) {
        setTextColor(color);
    }

    public void setTouchCallback(BooleanCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    private void updateLook() {
        // Released uses one colour whatever pressEnable is. Only a pressed button uses the dimmed
        // colour.
        setBackgroundColor(press ? (pressEnable ? PRESSED : PRESSED_DISABLED) : RELEASED);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, the callback hears false once per gesture, on DOWN. Returning false stops
        // the rest of that gesture arriving.
        if (!isEnabled()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && touchCallback != null) {
                touchCallback.onResult(false);
            }
            return false;
        }
        return super.onTouchEvent(event);
    }
}
