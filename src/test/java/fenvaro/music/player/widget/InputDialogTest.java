/*
 * Robolectric test of InputDialog on a plain activity. It checks that the dialog shows its initial
 * text and an "OK" label, that confirming hands the typed text to the listener while the dialog
 * stays open, that cancel reaches onCancel, and that the close icon dismisses the dialog.
 */
package fenvaro.music.player.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fenvaro.music.player.R;

@RunWith(RobolectricTestRunner.class)
public class InputDialogTest {

    @Test
    public void showsInitialTextAndHandsOnTheTypedName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One-element arrays let the anonymous listener record results, because it can only
        // capture effectively final locals.
        String[] confirmed = new String[1];
        boolean[] cancelled = new boolean[1];
        InputDialog dialog = new InputDialog(activity, "Old name");
        dialog.setInputListener(new InputDialog.InputListener() {
            @Override public void onConfirm(String result, EditText editText) { confirmed[0] = result; }
            @Override public void onCancel() { cancelled[0] = true; }
        });
        dialog.show();

        EditText input = dialog.findViewById(R.id.et_ii_input);
        assertEquals("Old name", input.getText().toString());
        assertEquals("OK", ((TextView) dialog.findViewById(R.id.tv_ii_positive)).getText().toString());
        input.setText("New name");
        dialog.findViewById(R.id.tv_ii_positive).performClick();
        assertEquals("New name", confirmed[0]);
        // Confirming does not close the dialog by itself.
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.tv_ii_cancel).performClick();
        assertTrue(cancelled[0]);
        // The close icon is the step after which the dialog is expected to be gone.
        dialog.findViewById(R.id.iv_ii_close).performClick();
        assertFalse(dialog.isShowing());
    }
}
