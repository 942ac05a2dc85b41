/*
 * Runs the app as a scripted session inside a single Robolectric test. Each non-blank line of the
 * steps file that does not start with "#" is split into words, with quoted words allowed to hold
 * spaces, and carried out by step. After each step the main looper is idled, follow starts and
 * closes the activities the app asked for, and print writes out the screen. The runner keeps its
 * own back stack of activity controllers, top last, plus any placed widget views; roots, find,
 * print and shot all read the screen from these two lists. Views are matched by resource id name
 * or exact text, Compose nodes by their semantics text, and only where shown and not drawn over.
 */
package runner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsSeekBar;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.semantics.SemanticsPropertyKey;
import androidx.compose.ui.text.AnnotatedString;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import mediastore.MediaStoreProvider;

/**
 * The start: boots the app in Robolectric and plays a steps file (-Dsteps=FILE; without one it starts the
 * launcher), printing the visible views (and Compose nodes) notifications and toasts after each step. It does the
 * host's part: it follows the activities, services and broadcasts that the app starts. Steps: media FILE
 * key=value.., video FILE key=value.., start [CLASS] [key=value..], fragment CLASS [key=value..],
 * click ID|"text", longclick ID|"text", type ID TEXT, drag ID X1,Y1 X2,Y2, copy TEXT, back, page N,
 * broadcast ACTION, widget CLASS, wait MS, shot NAME.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostContextShadow.class)
public class AppRunner {
    /**
     * A word is either a double-quoted run, kept without its quotes and allowed to be empty or
     * hold spaces, or a run of non-spaces; a quote inside quotes cannot be written.
     */
    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Activity controllers in start order, with the top last; launch and the fragment step push,
     * and follow removes finished ones.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Views of the widgets placed by the widget step; roots lists them after the windows, and shot
     * draws them below the screen.
     */
    private final List<View> widgets = new ArrayList<>();
    /**
     * The toast count already printed, so each step prints a toast only if a newer one appeared.
     */
    private int toasts;

    @Test
    public void run() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // A device plays what its media library holds: MediaPlayer's info for a file comes from its MediaStore row.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try (Cursor c = app.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[]{"_data", "duration"}, null, null, null)) {
                while (c.moveToNext()) {
                    if (DataSource.toDataSource(c.getString(0)).equals(source)) {
                        // A row with no duration plays as 180000 ms, and a file with no row gets
                        // null instead of info.
                        return new ShadowMediaPlayer.MediaInfo(c.isNull(1) ? 180000 : c.getInt(1), 0);
                    }
                }
            }
            return null;
        });
        String steps = System.getProperty("steps");
        // Without the steps property the script is the single step "start", which opens the
        // launcher activity.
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
            // Blank lines are skipped before this point, so the first word always exists.
            step(words.get(0), words.subList(1, words.size()));
            // Idling first lets posted work run; follow then launches or closes what that work
            // asked for, and only then is the screen printed.
            ShadowLooper.idleMainLooper();
            follow();
            print();
        }
    }

    @SuppressWarnings("unchecked")
    private void step(String verb, List<String> args) throws Exception {
        switch (verb) {
            case "media":
            case "video":
                ContentValues row = new ContentValues();
                // Each key=value pair becomes a string column, split at the first "="; a pair with
                // no "=" throws.
                row.put(MediaStore.MediaColumns.DATA, args.get(0));
                for (String pair : args.subList(1, args.size())) {
                    String[] kv = pair.split("=", 2);
                    row.put(kv[0], kv[1]);
                }
                app.getContentResolver().insert(verb.equals("media") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
                break;
            case "start":
                Intent intent;
                // A first argument containing "=" is an extra, not a class, so "start id=5"
                // launches the launcher activity with the int extra id 5.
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
                // The theme is set before setup, since a theme only takes effect when it is set
                // before the activity creates its views.
                host.get().setTheme(app.getApplicationInfo().theme);
                host.setup();
                FrameLayout container = new FrameLayout(host.get());
                container.setId(View.generateViewId());
                host.get().setContentView(container);
                Fragment fragment = (Fragment) Class.forName(args.get(0)).getDeclaredConstructor().newInstance();
                fragment.setArguments(extras(args.subList(1, args.size())));
                // commitNow adds the fragment at once, so its views exist before the looper idles
                // and the screen prints.
                host.get().getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
                stack.add(host);
                break;
            case "click":
            case "longclick":
                boolean click = verb.equals("click");
                // Rows are searched as well here, and only a match on top counts.
                Object found = find(args.get(0), click, true);
                if (found instanceof SemanticsNode) { // a Compose node: its click action, or its parent's
                    SemanticsNode node = up((SemanticsNode) found, click ? SemanticsActions.INSTANCE.getOnClick()
                            : SemanticsActions.INSTANCE.getOnLongClick());
                    ((AccessibilityAction<Function0<Boolean>>) node.getConfig().get(click
                            ? SemanticsActions.INSTANCE.getOnClick() : SemanticsActions.INSTANCE.getOnLongClick()))
                            .getAction().invoke();
                    break;
                }
                if (found instanceof Row item) { // a shown list's row that is not laid out
                    item.list.performItemClick(item.view, item.position, item.list.getItemIdAtPosition(item.position));
                    break;
                }
                View view = (View) found;
                // Climbs to the nearest ancestor that reacts: for a click, one with a listener,
                // one that is clickable, or a direct child of a list; for a long click, one that
                // is long-clickable. It stops at the root even if nothing reacts.
                while (!(click ? view.hasOnClickListeners() || view.isClickable() || view.getParent() instanceof AdapterView
                        : view.isLongClickable()) && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                if (click && view.getParent() instanceof AdapterView) { // a list row: a tap on that item
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                } else if (click) {
                    view.performClick();
                } else {
                    view.performLongClick();
                }
                break;
            case "type":
                // A field is looked up without list rows, but it still has to be on top.
                found = find(args.get(0), false, true);
                if (found instanceof SemanticsNode) { // a Compose text field: its set-text action
                    SemanticsNode node = up((SemanticsNode) found, SemanticsActions.INSTANCE.getSetText());
                    ((AccessibilityAction<Function1<AnnotatedString, Boolean>>) node.getConfig().get(
                            SemanticsActions.INSTANCE.getSetText())).getAction().invoke(new AnnotatedString(args.get(1),
                            List.of(), List.of()));
                } else {
                    ((EditText) first((View) found, EditText.class)).setText(args.get(1)); // the field or the first in it
                }
                break;
            case "drag": // ID X1,Y1 X2,Y2: a finger's drag in fractions of the view's width and height
                view = (View) find(args.get(0), false, false);
                view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true); // scrolled to first
                int[] at = new int[2];
                view.getLocationInWindow(at);
                String[] from = args.get(1).split(","), to = args.get(2).split(",");
                long down = SystemClock.uptimeMillis();
                // Sends twelve events 20 ms apart: a down at the start point, ten moves with the
                // last at the end point, and an up there. Dragging from 0.5,0.5 to 0.5,0.9 on a
                // 1000 px tall view runs y from 500 to 900 px below the view's top.
                for (int i = 0; i <= 11; i++) {
                    float f = Math.min(i, 10) / 10f;
                    float x = at[0] + view.getWidth() * (Float.parseFloat(from[0]) * (1 - f) + Float.parseFloat(to[0]) * f);
                    float y = at[1] + view.getHeight() * (Float.parseFloat(from[1]) * (1 - f) + Float.parseFloat(to[1]) * f);
                    MotionEvent event = MotionEvent.obtain(down, down + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN
                            : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, y, 0);
                    view.getRootView().dispatchTouchEvent(event); // through the window, as the screen sends it
                    event.recycle();
                }
                break;
            // Setting the primary clip notifies the app's clipboard listeners, as a copy in
            // another app would.
            case "copy":
                ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText("text", args.get(0)));
                break;
            case "back":
                // roots lists the topmost window first, so this is the activity's decor only when
                // no dialog or popup is showing over it.
                View window = roots().get(0);
                if (window == top().getWindow().getDecorView()) {
                    top().onBackPressed(); // as Android does on the back key: the activity's own onBackPressed
                } else { // a dialog or popup on top: the back key to its window
                    window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                break;
            case "page":
                // Takes the first pager of either kind in the top activity; the number is the
                // zero-based page index.
                View pager = first(top().getWindow().getDecorView(), ViewPager.class, ViewPager2.class);
                if (pager instanceof ViewPager) {
                    ((ViewPager) pager).setCurrentItem(Integer.parseInt(args.get(0)));
                } else {
                    ((ViewPager2) pager).setCurrentItem(Integer.parseInt(args.get(0)));
                }
                break;
            case "broadcast":
                // Naming the package delivers the broadcast only to the app's own receivers.
                app.sendBroadcast(new Intent(args.get(0)).setPackage(app.getPackageName()));
                break;
            case "widget":
                widget(args.get(0));
                break;
            case "wait":
                // Waits in slices of at most 10 ms of looper time, each after 10 ms of real sleep.
                // "wait 25" runs slices of 10, 10 and 5, so the clock moves 25 ms while about 30
                // ms of real time pass.
                for (long left = Long.parseLong(args.get(0)); left > 0; left -= 10) {
                    Thread.sleep(10); // lets the app's own threads run too
                    ShadowLooper.idleMainLooper(Math.min(left, 10), TimeUnit.MILLISECONDS);
                }
                break;
            case "shot":
                shot(args.get(0));
                break;
            default:
                // An unknown verb throws, which fails the test and ends the run.
                throw new IllegalArgumentException("unknown step: " + verb);
        }
    }

    /**
     * Types each value by its form: "42" or "-7" become an int, "42L" a long, "true" or "false" a
     * boolean, anything else a string. A number too large for an int throws, and a pair with no
     * "=" throws.
     */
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
        // Callers pass only intents that name a component; follow prints the other kind instead of
        // launching it.
        String name = intent.getComponent().getClassName();
        for (ActivityController<? extends Activity> c : stack) {
            ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            // An unfinished instance of the same class is reused when its manifest launch mode is
            // not standard, or when the intent carries FLAG_ACTIVITY_CLEAR_TOP. The activities
            // above it are finished and followed away, then it receives the intent as a new
            // intent.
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
        // Follows the order of a real start: the old top pauses before the new one is built and
        // set up, and it stops only once the new one is resumed.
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
        // Loops until a pass changes nothing, because a launched activity may start another or
        // finish at once, and a resumed one below may do the same.
        for (boolean changed = true; changed; ) {
            changed = false;
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                changed = true;
                // An intent without a component, an implicit one, is printed with its extras and
                // not launched.
                if (next.getComponent() == null) {
                    System.out.println("intent: " + next + " " + next.getExtras());
                } else {
                    launch(next);
                }
            }
            // Walks from the top down, so removals keep the lower indices valid. Only when the
            // removed activity was the top (its index now equals the size) and one remains under
            // it is that one restarted and resumed.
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

    /**
     * Returns the last controller's activity; with an empty stack this throws.
     */
    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The windows of the top activity, the top one first (a dialog, popup, ..., then the activity), and the widgets. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (!stack.isEmpty()) {
            View decor = top().getWindow().getDecorView();
            for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
                Context owner = window.getContext();
                // Unwraps context wrappers until an activity is reached, so a dialog's or popup's
                // window counts only if its context leads back to the top activity.
                while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                    owner = ((ContextWrapper) owner).getBaseContext();
                }
                if (owner == top() && window != decor && window.getVisibility() == View.VISIBLE) {
                    // Inserting at 0 reverses the window manager's order, which adds newer windows
                    // last, so the topmost window comes first.
                    roots.add(0, window);
                }
            }
            roots.add(decor);
        }
        roots.addAll(widgets);
        return roots;
    }

    /**
     * A list item found through the adapter rather than on screen: its list, its position, and the
     * freshly made row view that the click passes on.
     */
    private record Row(AdapterView<?> list, int position, View view) {
    }

    /**
     * The first shown view or Compose node with that id or text (with top: a view on top, see onTop); with rows, else a
     * shown list's row that holds it.
     */
    private Object find(String key, boolean rows, boolean top) {
        // getIdentifier gives 0 for a key that names no id, so a key such as a label can only
        // match by text.
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        // For a pager 400 px wide with 20 px of padding each side and a 10 px page margin, page 2
        // is scrolled to x = 2 * (400 - 40 + 10) = 740.
        if (top && !stack.isEmpty() && first(top().getWindow().getDecorView(), ViewPager.class) instanceof ViewPager pager) {
            // Robolectric draws no frames, so a pager's chosen page never scrolls in: it is put where it settles
            pager.scrollTo(pager.getCurrentItem() * (pager.getWidth() - pager.getPaddingLeft() - pager.getPaddingRight()
                    + pager.getPageMargin()), 0);
        }
        List<AdapterView<?>> lists = new ArrayList<>();
        for (View root : roots()) {
            Object found = find(root, key, id, lists, top);
            if (found != null) {
                return found;
            }
        }
        // Only when rows is set, and only after no root held a shown match, each adapter's rows
        // are built fresh with getView and searched by id or text with top ignored; the first hit
        // is returned as a Row.
        for (AdapterView<?> list : rows ? lists : List.<AdapterView<?>>of()) {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (find(row, key, id, new ArrayList<>(), false) != null) {
                    return new Row(list, i, row);
                }
            }
        }
        throw new IllegalArgumentException("no visible view " + key);
    }

    /**
     * Searches depth-first in child order; a view matches by id or by exact, case-sensitive text,
     * and a hidden view hides its whole subtree. Lists met on the way are collected for the row
     * search, and a Compose root's semantics tree is searched before its child views.
     */
    private static Object find(View view, String key, int id, List<AdapterView<?>> lists, boolean top) {
        if (view.getVisibility() != View.VISIBLE) { // walked from the roots down, so: shown
            return null;
        }
        if (((id != 0 && view.getId() == id)
                || (view instanceof TextView && key.contentEquals(((TextView) view).getText()))) && (!top || onTop(view))) {
            return view;
        }
        // With top set, a list is collected only if it is on top itself, so rows of a covered list
        // are never tapped.
        if (view instanceof AdapterView && (!top || onTop(view))) {
            lists.add((AdapterView<?>) view);
        }
        if (view instanceof ViewRootForTest) {
            SemanticsNode node = find(((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), key);
            if (node != null) {
                return node;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Object found = find(((ViewGroup) view).getChildAt(i), key, id, lists, top);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Not on a pager's page beside the shown one, and at its centre under no later shown sibling (a view scrolled out of
     * a list or scroll view counts, as a user scrolls to it).
     */
    private static boolean onTop(View view) {
        if (!view.isAttachedToWindow()) { // a placed widget
            return true;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Climbs from the view through each parent. At every level the view's centre, in window
        // coordinates, is tested against each sibling drawn after the current child, since later
        // children are drawn over earlier ones.
        for (View child = view; child.getParent() instanceof ViewGroup parent; child = parent) {
            int left = parent.getScrollX();
            // A page is beside the shown one when it lies wholly left or right of the visible
            // range: with width 400 and scrollX 400, a page spanning 0 to 400 is out.
            if ((parent instanceof ViewPager || parent.getParent() instanceof ViewPager2) // a page beside the shown one
                    && (child.getRight() <= left || child.getLeft() >= left + parent.getWidth())) {
                return false;
            }
            for (int i = parent.indexOfChild(child) + 1; i < parent.getChildCount(); i++) { // drawn over it
                if (covers(parent.getChildAt(i), at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The view, or a shown view in it, is at that window point and draws there (a background, a leaf) or is tapped. */
    private static boolean covers(View view, int x, int y) {
        Rect shown = new Rect();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(shown) || !shown.contains(x, y)) {
            return false;
        }
        // A background, clickability or being a leaf counts as covering. A bare group covers only
        // through a child that does, so an empty transparent layout laid over a view does not hide
        // it.
        if (view.getBackground() != null || view.isClickable() || !(view instanceof ViewGroup)) {
            return true;
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (covers(((ViewGroup) view).getChildAt(i), x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches depth-first, parent before children, for an exact text match in the unmerged tree.
     * A label is often a child node without the action, which is why the click and type steps
     * climb with up.
     */
    private static SemanticsNode find(SemanticsNode node, String key) {
        if (key.equals(text(node))) {
            return node;
        }
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = find(child, key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A Compose node's text: a field's text, else its texts or its content description. */
    private static String text(SemanticsNode node) {
        SemanticsConfiguration config = node.getConfig();
        if (config.contains(SemanticsProperties.INSTANCE.getEditableText())) {
            return config.get(SemanticsProperties.INSTANCE.getEditableText()).getText();
        }
        for (SemanticsPropertyKey<? extends List<?>> key : List.of(SemanticsProperties.INSTANCE.getText(),
                SemanticsProperties.INSTANCE.getContentDescription())) {
            if (config.contains(key)) {
                StringBuilder text = new StringBuilder();
                // Multiple texts or descriptions are joined with no separator, so nodes with texts
                // "Play" and "All" match the key "PlayAll".
                for (Object part : config.get(key)) {
                    text.append(part);
                }
                return text.toString();
            }
        }
        return null;
    }

    /** The node, or its nearest parent, that has that action. */
    private static SemanticsNode up(SemanticsNode node, SemanticsPropertyKey<?> action) {
        // Stops at the root even when the root lacks the action.
        while (!node.getConfig().contains(action) && node.getParent() != null) {
            node = node.getParent();
        }
        return node;
    }

    /**
     * Searches in preorder: returns the view itself if it is any of the types, else the first
     * match among its descendants, or null. Unlike find, it ignores visibility.
     */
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
        // The provider's meta-data points to its appwidget-provider XML, which supplies the
        // initial layout and minHeight from its first start tag.
        Bundle meta = app.getPackageManager().getReceiverInfo(new ComponentName(app, type),
                PackageManager.GET_META_DATA).metaData;
        int layout = 0, height = 0;
        try (XmlResourceParser xml = app.getResources().getXml(meta.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER))) {
            while (xml.next() != XmlResourceParser.START_TAG) {
                // to the appwidget-provider element
            }
            layout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
            var size = app.getResources().obtainAttributes(xml, new int[]{android.R.attr.minHeight});
            // minHeight is converted to pixels, or 0 when it is absent.
            height = size.getDimensionPixelSize(0, 0);
            size.recycle();
        }
        var manager = shadowOf(AppWidgetManager.getInstance(app));
        int id = manager.createWidget(type, layout);
        View view = manager.getViewFor(id);
        // The declared minHeight is kept in the layout params; shot measures the content too and
        // uses the larger of the two.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)); // for shots
        widgets.add(view);
    }

    /**
     * Prints the top activity's class, then each root's view tree, every posted notification, and
     * at most one toast per step.
     */
    private void print() {
        if (!stack.isEmpty()) {
            System.out.println("activity: " + top().getClass().getName());
        }
        for (View root : roots()) {
            print(root, "");
        }
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            StringBuilder line = new StringBuilder("notification: \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + '"');
            // Notifications without actions print only their title.
            for (Notification.Action action : n.actions == null ? new Notification.Action[0] : n.actions) {
                line.append(" [").append(action.title).append(']');
            }
            System.out.println(line); // the shade: each shown notification, its title and buttons
        }
        if (ShadowToast.shownToastCount() > toasts) { // the screen: the newest toast since the last step
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: \"" + ShadowToast.getTextOfLatestToast() + '"');
        }
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        if (view.getId() > 0x00FFFFFF) { // a resource's id: generated ones (View.generateViewId) are below, unnamed
            try {
                line.append(" #" + app.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id that no resource names
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof AbsSeekBar) {
            line.append(" [").append(((AbsSeekBar) view).getProgress()).append('/').append(((AbsSeekBar) view).getMax()).append(']');
        }
        if (view instanceof Checkable && ((Checkable) view).isChecked()) {
            line.append(" [checked]");
        }
        if (!view.isEnabled()) {
            line.append(" [disabled]");
        }
        String next = indent;
        // A view gets a line only if it has something to show: a resource name, text, seek
        // progress, a checked state or a disabled state. Views with none print nothing, and their
        // children keep the same indent.
        if (line.length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + line);
            next = indent + "  ";
        }
        if (view instanceof ViewRootForTest) {
            print(((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), next);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), next);
            }
        }
    }

    /** Compose nodes with a text: a field, a button (it or a parent clicks) or a text. */
    private static void print(SemanticsNode node, String indent) {
        String text = text(node);
        String next = indent;
        if (text != null) {
            SemanticsConfiguration config = node.getConfig();
            // A node is labelled TextField if it can set text, else Button if it has its own click
            // action, else Text.
            System.out.println(indent + (config.contains(SemanticsActions.INSTANCE.getSetText()) ? "TextField"
                    : config.contains(SemanticsActions.INSTANCE.getOnClick()) ? "Button" : "Text") + " \"" + text + '"');
            next = indent + "  ";
        }
        for (SemanticsNode child : node.getChildren()) {
            print(child, next);
        }
    }

    /** The screen as shown: each window of the top activity at its place (the top one last), the widgets under it. */
    private void shot(String name) throws Exception {
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // With no activity the screen height is 0, and only widgets are drawn.
        int height = stack.isEmpty() ? 0 : app.getResources().getDisplayMetrics().heightPixels;
        int below = 0;
        for (View widget : widgets) { // placed on the home screen: one under another, drawn under the screen
            // Measured twice: first at full width with an unspecified height to get the content's
            // natural height, then exactly at the larger of that and the declared minHeight.
            widget.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0);
            widget.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
                    Math.max(widget.getMeasuredHeight(), widget.getLayoutParams().height), View.MeasureSpec.EXACTLY));
            widget.layout(0, 0, widget.getMeasuredWidth(), widget.getMeasuredHeight());
            below += widget.getHeight();
        }
        // Every shot is 1080 px wide. A 480 px wide display with an 800 px screen and one 200 px
        // widget is scaled by 2.25, giving 1080 by 2250.
        float scale = 1080f / width; // drawn larger, so that texts can be read
        Bitmap bitmap = Bitmap.createBitmap(1080, Math.round((height + below) * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        List<View> windows = roots();
        windows.removeAll(widgets);
        // Windows come topmost first, so drawing from the end paints the activity first and each
        // dialog or popup over it.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View window = windows.get(i);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            // A dimming window darkens everything drawn so far by its dimAmount before it is drawn
            // itself.
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(params.dimAmount, 0, 0, 0));
            }
            Rect frame = new Rect();
            // Places the window on the screen by its gravity and x/y offsets, with no gravity
            // meaning top-start; a centred 300x200 dialog on a 480x800 screen lands at 90,300.
            Gravity.apply(params.gravity == Gravity.NO_GRAVITY ? Gravity.TOP | Gravity.START : params.gravity,
                    window.getWidth(), window.getHeight(), new Rect(0, 0, width, height), params.x, params.y, frame);
            canvas.save();
            canvas.translate(frame.left, frame.top);
            window.draw(canvas);
            canvas.restore();
        }
        // Widgets are stacked below the screen, each shifted down by the height of the ones before
        // it.
        canvas.translate(0, height);
        for (View widget : widgets) {
            widget.draw(canvas);
            canvas.translate(0, widget.getHeight());
        }
        // Written as a full-quality PNG under target/run, relative to the working directory; a
        // shot with the same name is overwritten.
        File file = new File("target/run/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shot: " + file.getAbsolutePath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
