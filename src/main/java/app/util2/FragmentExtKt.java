/*
 * Creates a Picker from a p_2 host and a Picker.Listener callback.
 */
package app.util2;

import androidx.annotation.NonNull;
import androidx.fragment.app.p_2;

import picker.Picker;

public abstract class FragmentExtKt {
    @NonNull
    public static final Picker createPicker(
            @NonNull p_2 host,
            @NonNull Picker.Listener callback
    ) {
        return new Picker(host, callback);
    }
}
