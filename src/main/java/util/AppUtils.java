/*
 * Holds the application context in a static field and answers resource, display and toast requests
 * through it. init must run before any other method, since each one dereferences that field.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** Application-wide access to the context and its resources. BaseApplication sets the context. */
public final class AppUtils {
    private static Context context;

    private AppUtils() {
    }

    public static void init(Context appContext) {
        // Storing the application context, not the one passed in, keeps the static field from
        // holding on to an activity.
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static String[] getStringArray(int resId) {
        return context.getResources().getStringArray(resId);
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    public static int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void showToast(int resId) {
        ToastUtils.show(context, resId);
    }

    /** Tells the open lists to reload after a track was edited. */
    public static void sendRefresh(Context from) {
        // A null sender falls back to the application context; setPackage limits delivery to
        // receivers in this app.
        Context target = from != null ? from : context;
        target.sendBroadcast(new Intent(ActionNames.ACTION_REFRESH).setPackage(target.getPackageName()));
    }
}
