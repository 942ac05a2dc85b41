package app.util2;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.datastore.core.DataStore;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import res.AppAttrs;

/**
 * Static helpers for reading window theme attributes and for the "play_setting" DataStore.
 */
public abstract class PlaySettingKt {
    static final KProperty[] $$delegatedProperties = {
            Reflection.property1(new PropertyReference1Impl(PlaySettingKt.class, "dataStore", "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 1))
    };

    /**
     * Lazily created property delegate backing the "play_setting" DataStore.
     */
    private static final ReadOnlyProperty dataStore = w1.a_2.b(
            "play_setting", null, null, null, 14, null
    );

    /**
     * Returns the shared DataStore through the delegate, so every call sees the same instance.
     */
    public static final DataStore getDataStore(Context context) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        return (DataStore) dataStore.getValue(context, $$delegatedProperties[0]);
    }

    /**
     * Reads the translucent flag from the context's theme and defaults to false when it is unset.
     */
    public static final boolean isWindowTranslucent(Context context) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        int[] attrs = new int[]{AppAttrs.windowTranslucent};
        TypedArray typedArray = context.obtainStyledAttributes(attrs);
        Intrinsics.checkNotNullExpressionValue(typedArray, "obtainStyledAttributes(...)");
        boolean result = typedArray.getBoolean(0, false);
        // The TypedArray must be recycled after reading; the value is copied out first.
        typedArray.recycle();
        return result;
    }

    /**
     * Reads the floating flag from the theme and defaults to false when it is unset.
     */
    public static final boolean isWindowFloating(Context context) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        int[] attrs = new int[]{AppAttrs.windowFloating};
        TypedArray typedArray = context.obtainStyledAttributes(attrs);
        Intrinsics.checkNotNullExpressionValue(typedArray, "obtainStyledAttributes(...)");
        boolean result = typedArray.getBoolean(0, false);
        typedArray.recycle();
        return result;
    }
}
