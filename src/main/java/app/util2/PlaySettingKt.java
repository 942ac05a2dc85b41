/*
 * Gives each Context access to one preferences DataStore named play_setting through a Kotlin
 * property delegate, and reads two window theme attributes. The DataStore has no migrations and
 * runs on an IO-dispatched scope with a SupervisorJob, so one failing child does not cancel the
 * scope. Each attribute reader resolves a boolean from the context's theme, defaults to false, and
 * recycles the TypedArray before returning.
 */
package app.util2;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.PreferenceDataStoreDelegateKt;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public abstract class PlaySettingKt {
    /**
     * Reflection metadata for the delegated dataStore property; getValue needs it as its KProperty
     * argument.
     */
    static final KProperty[] $$delegatedProperties = {
            Reflection.property1(new PropertyReference1Impl(PlaySettingKt.class, "dataStore", "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 1))
    };

    /**
     * The null argument passes no corruption handler, and the lambda supplies an empty migration
     * list for every context.
     */
    private static final ReadOnlyProperty dataStore = PreferenceDataStoreDelegateKt.preferencesDataStore(
            "play_setting", null, context -> CollectionsKt.emptyList(),
            CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)))
    );

    public static final DataStore getDataStore(Context context) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        return (DataStore) dataStore.getValue(context, $$delegatedProperties[0]);
    }

    public static final boolean isWindowTranslucent(Context context) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        int[] attrs = new int[]{android.R.attr.windowIsTranslucent};
        TypedArray typedArray = context.obtainStyledAttributes(attrs);
        Intrinsics.checkNotNullExpressionValue(typedArray, "obtainStyledAttributes(...)");
        // Index 0 is the single attribute requested; false is returned when the theme does not set
        // it, and the array is recycled right after.
        boolean result = typedArray.getBoolean(0, false);
        typedArray.recycle();
        return result;
    }

    public static final boolean isWindowFloating(Context context) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        int[] attrs = new int[]{android.R.attr.windowIsFloating};
        TypedArray typedArray = context.obtainStyledAttributes(attrs);
        Intrinsics.checkNotNullExpressionValue(typedArray, "obtainStyledAttributes(...)");
        boolean result = typedArray.getBoolean(0, false);
        typedArray.recycle();
        return result;
    }
}
