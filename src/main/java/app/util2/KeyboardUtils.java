/*
 * Singleton that tracks soft keyboard visibility by measuring the window's visible display frame
 * on every global layout pass, and shows or hides the keyboard through InputMethodManager. Each
 * pass compares the frame height with the last recorded height. A drop of more than 200 pixels
 * marks the keyboard as shown, a rise of more than 200 marks it as hidden, and either case fires
 * the optional callback. The recorded height and visibility flag are static, so every window
 * registered here shares them.
 */
package app.util2;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class KeyboardUtils {

    public static final KeyboardUtils INSTANCE = new KeyboardUtils();

    /**
     * Zero means no height has been recorded yet, so the first layout pass only stores a baseline.
     */
    private static int lastVisibleHeight;

    public interface KeyboardHeightListener {
    }

    private static boolean keyboardVisible;

    /**
     * This is the Kotlin default-argument bridge: when bit 2 is set the callback was omitted, so
     * it becomes null.
     */
    public static void addKeyboardListener$default(KeyboardUtils keyboardUtils, Window window, Function1 callback, int mask, Object obj) {
        if ((mask & 2) != 0) {
            callback = null;
        }
        keyboardUtils.addKeyboardListener(window, callback);
    }

    public final void addKeyboardListener(final Window window, Function1 callback) {
        if (window == null) return;

        ViewTreeObserver viewTreeObserver = window.getDecorView().getViewTreeObserver();
        if (viewTreeObserver != null) {
            viewTreeObserver.addOnGlobalLayoutListener(() -> {
                Rect rect = new Rect();
                window.getDecorView().getWindowVisibleDisplayFrame(rect);

                int currentHeight = rect.height();

                if (lastVisibleHeight == 0) {
                    lastVisibleHeight = currentHeight;
                } else if (lastVisibleHeight != currentHeight) {
                    // Example: with a baseline of 2000 and a new frame of 1200, the drop is 800,
                    // which is over 200. The keyboard is marked shown and the baseline becomes
                    // 1200. A later return to 2000 is a rise of 800, so it is marked hidden.
                    // Changes of 200 or less leave both the baseline and the flag untouched.
                    if (lastVisibleHeight - currentHeight > 200) {
                        lastVisibleHeight = currentHeight;
                        keyboardVisible = true;
                        if (callback != null) {
                            callback.invoke(true);
                        }

                    } else if (currentHeight - lastVisibleHeight > 200) {
                        lastVisibleHeight = currentHeight;
                        keyboardVisible = false;
                        if (callback != null) {
                            callback.invoke(false);
                        }
                    }
                }
            });
        }
    }


    /**
     * Reflects only changes detected by a registered listener, and stays false until one fires.
     */
    public final boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    public final void hideKeyboard(View view) {
        // A null view is ignored; otherwise the keyboard is hidden for the window that owns the
        // view's token.
        if (view == null) return;

        Object systemService = view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodManager inputMethodManager = null;
        // If the service is missing or is not an InputMethodManager, the call is skipped without
        // error.
        if (systemService instanceof InputMethodManager)
            inputMethodManager = (InputMethodManager) systemService;
        if (inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    public final void showKeyboard(@NonNull EditText editText) {
        Intrinsics.checkNotNullParameter(editText, "editText");

        Object systemService = editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodManager inputMethodManager = null;
        if (systemService instanceof InputMethodManager)
            inputMethodManager = (InputMethodManager) systemService;
        if (inputMethodManager != null)
            inputMethodManager.showSoftInput(editText, 0);
    }


}
