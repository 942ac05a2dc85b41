package runner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mediastore.MediaStoreProvider;

/**
 * The start: boots the app in Robolectric and plays a steps file (-Dsteps=FILE; without one it starts the
 * launcher), printing the visible views after each step. It does the host's part: it follows the activities,
 * services and broadcasts that the app starts. Steps: media FILE key=value.., video FILE key=value..,
 * start [CLASS] [key=value..], fragment CLASS [key=value..], click ID|"text", longclick ID|"text",
 * type ID TEXT, back, page N, broadcast ACTION, widget CLASS, wait MS, shot NAME.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostContextShadow.class)
public class AppRunner {
    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    private final Application app = ApplicationProvider.getApplicationContext();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<View> widgets = new ArrayList<>();

    @Test
    public void run() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        String steps = System.getProperty("steps");
        List<String> lines = steps == null ? List.of("start") : Files.readAllLines(Paths.get(steps));
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            List<String> words = new ArrayList<>();
            Matcher m = WORD.matcher(line);
            while (m.find()) {
                words.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
            step(words.get(0), words.subList(1, words.size()));
            ShadowLooper.idleMainLooper();
            follow();
            print();
        }
    }

    private void step(String verb, List<String> args) throws Exception {
        switch (verb) {
            case "media":
            case "video":
                ContentValues row = new ContentValues();
                row.put(MediaStore.MediaColumns.DATA, args.get(0));
                for (String pair : args.subList(1, args.size())) {
                    String[] kv = pair.split("=", 2);
                    row.put(kv[0], kv[1]);
                }
                app.getContentResolver().insert(verb.equals("media") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
                Integer duration = row.getAsInteger("duration");
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(args.get(0)),
                        new ShadowMediaPlayer.MediaInfo(duration == null ? 180000 : duration, 0));
                break;
            case "start":
                Intent intent;
                if (args.isEmpty() || args.get(0).contains("=")) {
                    intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                } else {
                    intent = new Intent().setClassName(app, args.get(0));
                    args = args.subList(1, args.size());
                }
                intent.putExtras(extras(args));
                launch(intent);
                break;
            case "fragment":
                ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
                host.get().setTheme(app.getApplicationInfo().theme);
                host.setup();
                FrameLayout container = new FrameLayout(host.get());
                container.setId(View.generateViewId());
                host.get().setContentView(container);
                Fragment fragment = (Fragment) Class.forName(args.get(0)).getDeclaredConstructor().newInstance();
                fragment.setArguments(extras(args.subList(1, args.size())));
                host.get().getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
                stack.add(host);
                break;
            case "click":
            case "longclick":
                View view = find(args.get(0));
                if (verb.equals("click") && view.getParent() instanceof AdapterView) { // a list row: a tap on that item
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    break;
                }
                while (!(verb.equals("click") ? view.hasOnClickListeners() || view.isClickable() : view.isLongClickable())
                        && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                if (verb.equals("click")) {
                    view.performClick();
                } else {
                    view.performLongClick();
                }
                break;
            case "type":
                ((EditText) first(find(args.get(0)), EditText.class)).setText(args.get(1)); // the field or the first in it
                break;
            case "back":
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else {
                    top().onBackPressed(); // as Android does on the back key: the activity's own onBackPressed
                }
                break;
            case "page":
                View pager = first(top().getWindow().getDecorView(), ViewPager.class, ViewPager2.class);
                if (pager instanceof ViewPager) {
                    ((ViewPager) pager).setCurrentItem(Integer.parseInt(args.get(0)));
                } else {
                    ((ViewPager2) pager).setCurrentItem(Integer.parseInt(args.get(0)));
                }
                break;
            case "broadcast":
                app.sendBroadcast(new Intent(args.get(0)).setPackage(app.getPackageName()));
                break;
            case "widget":
                widget(args.get(0));
                break;
            case "wait":
                for (long left = Long.parseLong(args.get(0)); left > 0; left -= 10) {
                    Thread.sleep(10); // lets the app's own threads run too
                    ShadowLooper.idleMainLooper(Math.min(left, 10), TimeUnit.MILLISECONDS);
                }
                break;
            case "shot":
                shot(args.get(0));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + verb);
        }
    }

    private static Bundle extras(List<String> pairs) {
        Bundle bundle = new Bundle();
        for (String pair : pairs) {
            String[] kv = pair.split("=", 2);
            if (kv[1].matches("-?\\d+")) {
                bundle.putInt(kv[0], Integer.parseInt(kv[1]));
            } else if (kv[1].matches("-?\\d+L")) {
                bundle.putLong(kv[0], Long.parseLong(kv[1].substring(0, kv[1].length() - 1)));
            } else if (kv[1].equals("true") || kv[1].equals("false")) {
                bundle.putBoolean(kv[0], Boolean.parseBoolean(kv[1]));
            } else {
                bundle.putString(kv[0], kv[1]);
            }
        }
        return bundle;
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        for (ActivityController<? extends Activity> c : stack) {
            ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            if (c.get().getClass().getName().equals(name) && !c.get().isFinishing()
                    && (info.launchMode != ActivityInfo.LAUNCH_MULTIPLE
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
                while (top() != c.get()) {
                    top().finish();
                    follow();
                }
                c.newIntent(intent);
                return;
            }
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        controller.setup();
        if (stack.size() > 1) {
            stack.get(stack.size() - 2).stop();
        }
    }

    /** Like Android: starts the activities the app started, and closes the ones that finished. */
    private void follow() throws Exception {
        for (boolean changed = true; changed; ) {
            changed = false;
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                changed = true;
                if (next.getComponent() == null) {
                    System.out.println("intent: " + next + " " + next.getExtras());
                } else {
                    launch(next);
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing()) {
                    changed = true;
                    stack.remove(i);
                    c.pause().stop().destroy();
                    if (i == stack.size() && i > 0) {
                        stack.get(i - 1).restart().resume();
                    }
                }
            }
            ShadowLooper.idleMainLooper();
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            roots.add(popup.getContentView());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (!stack.isEmpty()) {
            roots.add(top().getWindow().getDecorView());
        }
        roots.addAll(widgets);
        return roots;
    }

    private View find(String key) {
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        for (View root : roots()) {
            View found = find(root, key, id);
            if (found != null) {
                return found;
            }
        }
        throw new IllegalArgumentException("no visible view " + key);
    }

    private static View find(View view, String key, int id) {
        if (view.getVisibility() != View.VISIBLE) { // walked from the roots down, so: shown
            return null;
        }
        if ((id != 0 && view.getId() == id)
                || (view instanceof TextView && key.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), key, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View first(View view, Class<?>... types) {
        for (Class<?> type : types) {
            if (type.isInstance(view)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), types);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void widget(String name) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends AppWidgetProvider> type = (Class<? extends AppWidgetProvider>) Class.forName(name);
        Bundle meta = app.getPackageManager().getReceiverInfo(new ComponentName(app, type),
                PackageManager.GET_META_DATA).metaData;
        int layout = 0;
        try (XmlResourceParser xml = app.getResources().getXml(meta.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER))) {
            while (xml.next() != XmlResourceParser.START_TAG) {
                // to the appwidget-provider element
            }
            layout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
        }
        var manager = shadowOf(AppWidgetManager.getInstance(app));
        int id = manager.createWidget(type, layout);
        widgets.add(manager.getViewFor(id));
    }

    private void print() {
        if (!stack.isEmpty()) {
            System.out.println("activity: " + top().getClass().getName());
        }
        for (View root : roots()) {
            print(root, "");
        }
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            try {
                line.append(" #").append(app.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // a generated id
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof Checkable && ((Checkable) view).isChecked()) {
            line.append(" [checked]");
        }
        if (!view.isEnabled()) {
            line.append(" [disabled]");
        }
        String next = indent;
        if (line.length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + line);
            next = indent + "  ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), next);
            }
        }
    }

    private void shot(String name) throws Exception {
        View root = top().getWindow().getDecorView();
        int width = 1080, height = 2280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/run/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shot: " + file.getAbsolutePath() + " " + Arrays.toString(new int[]{width, height}));
    }
}
