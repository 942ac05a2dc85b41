/*
 * Reads and writes single preference values, keeping each key in its own private SharedPreferences
 * file named after that key. The runtime type of the default or of the value picks the typed
 * getter or putter, and writes are committed through EditorCompat, which ends in the editor's
 * asynchronous apply.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class SharedPrefs {

    public static Object getValue(Context context, String prefKey, Object defValue){
        if(context != null) {
            // The key is also the file name, so a value is found only by passing the same string
            // that putValue stored it under.
            SharedPreferences pref = context.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
            if (defValue instanceof String) {
                return pref.getString(prefKey, (String) defValue);
            } else if (defValue instanceof Integer) {
                return pref.getInt(prefKey, (int) defValue);
            } else if (defValue instanceof Boolean) {
                return pref.getBoolean(prefKey, (boolean) defValue);
            } else if (defValue instanceof Float) {
                return pref.getFloat(prefKey, (float) defValue);
            } else if (defValue instanceof Long) {
                return pref.getLong(prefKey, (long) defValue);
            }
        }
        // Null comes back for a null Context, a null default, or a default of any unsupported
        // type, even when a value is stored; a stored value of a different type than the default
        // makes the typed getter throw ClassCastException.
        return null;
    }

    /**
     * Types other than the five primitives are stored as their toString(). A null value reaches
     * that branch and throws NullPointerException. A null context also throws here.
     */
    public static void putValue(Context context, String prefKey, Object value){
        SharedPreferences.Editor editor =  context.getSharedPreferences(prefKey,Context.MODE_PRIVATE).edit();
        if (value instanceof String) {
            editor.putString(prefKey, (String)value);
        } else if (value instanceof Integer) {
            editor.putInt(prefKey, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(prefKey, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(prefKey, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(prefKey, (Long) value);
        }else {
            editor.putString(prefKey, value.toString());
        }
        EditorCompat.applyEditor(editor);
    }

    private static abstract class EditorCompat {

        /**
         * Looked up once, when EditorCompat is first used; null if Editor exposes no public apply
         * method.
         */
        private static final Method applyMethod = findApplyMethod();

        public static void applyEditor(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    // If the reflective call throws one of the caught exceptions, control falls
                    // through to the direct apply call below.
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            }
            editor.apply();
        }

        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                return null;
            }
        }
    }
}
