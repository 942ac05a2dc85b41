package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class SharedPrefs {

    /**
     * The key names both the preferences file and the entry inside it. The runtime type of
     * defValue picks the getter. A null context or an unsupported type yields null, not defValue.
     */
    public static Object getValue(Context context, String prefKey, Object defValue){
        if(context != null) {
            SharedPreferences pref = context.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
            if (defValue instanceof String) {
                return pref.getString(prefKey, (String) defValue);
            } else if (defValue instanceof Integer) {
                // Reading a key stored with a different type throws ClassCastException from
                // SharedPreferences.
                return pref.getInt(prefKey, (int) defValue);
            } else if (defValue instanceof Boolean) {
                return pref.getBoolean(prefKey, (boolean) defValue);
            } else if (defValue instanceof Float) {
                return pref.getFloat(prefKey, (float) defValue);
            } else if (defValue instanceof Long) {
                return pref.getLong(prefKey, (long) defValue);
            }
        }
        return null;
    }

    /**
     * Types other than the five primitives are stored as their toString(). A null setValue reaches
     * that branch and throws NullPointerException. A null context also throws here.
     */
    public static void putValue(Context context, String prefKey, Object setValue){
        SharedPreferences.Editor editor =  context.getSharedPreferences(prefKey,Context.MODE_PRIVATE).edit();
        if (setValue instanceof String) {
            editor.putString(prefKey, (String)setValue);
        } else if (setValue instanceof Integer) {
            editor.putInt(prefKey, (Integer) setValue);
        } else if (setValue instanceof Boolean) {
            editor.putBoolean(prefKey, (Boolean) setValue);
        } else if (setValue instanceof Float) {
            editor.putFloat(prefKey, (Float) setValue);
        } else if (setValue instanceof Long) {
            editor.putLong(prefKey, (Long) setValue);
        }else {
            editor.putString(prefKey, setValue.toString());
        }
        EditorCompat.applyEditor(editor);
    }

    /**
     * Looks up Editor.apply once by reflection. If the lookup or the call fails, it still calls
     * apply directly.
     */
    private static abstract class EditorCompat {

        private static final Method applyMethod = findApplyMethod();

        public static void applyEditor(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            }
            editor.apply();
        }

        private static Method findApplyMethod() {
            try {
                Class cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException e) {
                return null;
            }
        }
    }
}
