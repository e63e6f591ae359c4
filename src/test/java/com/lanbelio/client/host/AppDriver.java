/*
 * Drives the app under Robolectric the way a user and the phone would. Static setup runs first:
 * startServers starts the OSS and API stubs, then pointSettings, inside the sandbox, rewrites the
 * app's URL settings, resets the Api singleton and Glide, and moves RxJava's background schedulers
 * onto one shared pool. Each instance keeps its own activity stack: launch pushes controllers, and
 * settle repeatedly drains the pool, idles the main looper and, through pumpActivities and
 * closeFinished, turns recorded starts and finish() calls into stack changes with results
 * delivered. The view helpers search the top activity's windows, and tap, drag, type and back each
 * end with settle.
 */
package com.lanbelio.client.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.executor.FifoPriorityThreadPoolExecutor;
import com.lanbelio.client.oss.AliyunOSS;
import com.lanbelio.client.util.GlobalConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import stubserver.ApiStubServer;
import stubserver.OssStubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a phone would, for the tests and the start's host: the stub servers on this
 * machine with the settings pointed at them, the activity stack (started activities launched,
 * finished ones closed with their results delivered), background work waited for, and the views
 * of every open window found by id name or visible text.
 */
public class AppDriver {
    /**
     * Static so the servers outlive each sandboxed test; startServers creates oss once and reuses
     * it, but replaces api on every call.
     */
    public static ApiStubServer api;
    public static OssStubServer oss;
    /**
     * Every RxJava io, computation and new-thread scheduler runs on this pool (see pointSettings),
     * so its active count and queue tell settle whether background work is done. With an unbounded
     * queue, new tasks wait in the queue rather than adding threads, so at most the 8 core threads
     * run.
     */
    private static final ThreadPoolExecutor IO = new ThreadPoolExecutor(8, 64, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Handed to GlideBuilder in pointSettings; being static, each rebuilt Glide reuses the same
     * executors.
     */
    private static final ExecutorService GLIDE_SOURCE = new FifoPriorityThreadPoolExecutor(2), GLIDE_DISK = new FifoPriorityThreadPoolExecutor(1);

    /**
     * Controllers oldest first; the last one is the top activity. launch appends and closeFinished
     * removes.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Request code of each activity started for a result, keyed by that child, so closeFinished
     * can hand its result to the activity below it.
     */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /** Intents for activities outside the app (camera, installer, picker of another app). */
    public final List<ShadowActivity.IntentForResult> external = new ArrayList<>();

    /** Starts the stub servers (seeded from data, or the default data file) and points the settings at them. */
    public static void startServers(String dataJson) throws Exception {
        // Port 0 lets the system choose a free port; the OSS stub is started once per process.
        if (oss == null) {
            oss = new OssStubServer();
            oss.start(0);
        }
        // The previous API stub is stopped before a new one takes its place.
        if (api != null) api.stop();
        // With no data the default data file is loaded; either way the API stub is given the OSS
        // endpoint.
        api = dataJson == null ? ApiStubServer.load(oss.endpoint()) : new ApiStubServer(dataJson, oss.endpoint());
        // The OSS stub gets PNGs at the paths the API stub reports, before the API stub begins
        // serving.
        oss.seedPngs(api.ossPaths());
        api.start(0);
    }

    /** Points the app's settings at the stub servers; call inside the Robolectric sandbox. */
    public static void pointSettings() throws Exception {
        String base = api.baseUrl();
        for (Field f : GlobalConstants.class.getDeclaredFields()) {
            // Only static, non-final String fields are considered, since the rewrite sets them
            // through reflection.
            if (!Modifier.isStatic(f.getModifiers()) || f.getType() != String.class || Modifier.isFinal(f.getModifiers())) continue;
            f.setAccessible(true);
            String v = (String) f.get(null);
            if (v != null && v.matches("https?://([^/]*\\.(example|mobi)|127\\.0\\.0\\.1)(:\\d+)?/?.*")) {
                // Scheme, host, port and one following slash are replaced by the stub's base URL,
                // so in the example above only v2/login is kept after the base.
                f.set(null, v.replaceFirst("https?://([^/]*\\.(example|mobi)|127\\.0\\.0\\.1)(:\\d+)?/?", base));
            }
        }
        AliyunOSS.ENDPOINT = oss.endpoint();
        GlobalConstants.init_ak = GlobalConstants.init_sk = "oss-stub"; // the OSS stub takes any key
        // The phone's camera app: it takes the capture requests that answer() (the start's `camera`) completes.
        for (String action : new String[]{android.provider.MediaStore.ACTION_IMAGE_CAPTURE, android.provider.MediaStore.ACTION_VIDEO_CAPTURE}) {
            // Registering a resolver lets the app's resolve checks for capture intents succeed; an
            // implicit capture intent carries no component, so pumpActivities files it under
            // external, where the camera step answers it.
            android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
            ri.activityInfo = new android.content.pm.ActivityInfo();
            ri.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
            ri.activityInfo.packageName = ri.activityInfo.applicationInfo.packageName = "com.android.camera";
            ri.activityInfo.name = "com.android.camera.Camera";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(action), ri);
        }
        // the sandbox keeps statics from test to test: the Api singleton is rebuilt on the new server
        Field instance = com.lanbelio.client.api.Api.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the field leaves the Api singleton to be built again, now against the new
        // server's URL.
        instance.set(null, null);
        // and Glide, whose caches outlive the app: its disk cache (a static) stays in the first test's cache folder
        java.lang.reflect.Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        // tearDown drops the Glide singleton; clearing the retriever's application manager and the
        // disk cache wrapper's static lets the next setup build both against this sandbox's
        // application and cache folder.
        tearDown.invoke(null);
        Field appManager = com.bumptech.glide.manager.RequestManagerRetriever.class.getDeclaredField("applicationManager");
        appManager.setAccessible(true);
        appManager.set(com.bumptech.glide.manager.RequestManagerRetriever.get(), null);
        Field diskCache = com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper.class.getDeclaredField("wrapper");
        diskCache.setAccessible(true);
        diskCache.set(null, null);
        // Glide is rebuilt on the shared static executors instead of making new thread pools for
        // every test.
        Glide.setup(new GlideBuilder(RuntimeEnvironment.getApplication()).setResizeService(GLIDE_SOURCE).setDiskCacheService(GLIDE_DISK));
        // Routing all three schedulers to IO is what makes waitBackground see RxJava work.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.from(IO));
        RxJavaHooks.setOnComputationScheduler(s -> Schedulers.from(IO));
        RxJavaHooks.setOnNewThreadScheduler(s -> Schedulers.from(IO));
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public Activity top() {
        // Null when no activity has been launched or all have closed.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // The current top is paused and stopped before the new activity is built, matching the
        // lifecycle order of a real start.
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        stack.add(c);
        return c.get();
    }

    /** Waits for background work, runs the main looper and follows started and finished activities until all is still. */
    public void settle() {
        // At most 200 rounds; if the app never goes still, settle returns without error.
        for (int round = 0; round < 200; round++) {
            waitBackground();
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = pumpActivities();
            // Still means nothing started or closed, the pool has no running or queued task and
            // the main looper has nothing due.
            if (!changed && IO.getActiveCount() == 0 && IO.getQueue().isEmpty()
                    && shadowOf(Looper.getMainLooper()).isIdle()) {
                // A short real-time pause catches work handed over just as the pool emptied;
                // settle returns only if everything is still quiet after it.
                sleep(60);
                shadowOf(Looper.getMainLooper()).idle();
                if (IO.getActiveCount() == 0 && IO.getQueue().isEmpty() && !pumpActivities()) return;
            }
        }
    }

    /** The user waits a moment: settle, let a second of the clock pass, settle again. */
    public void waitStep() {
        settle();
        // idleFor advances the main looper's clock by one second, running messages posted with
        // delays inside that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    private void waitBackground() {
        // Waits at most 20 seconds of real time, then returns even if the pool is still busy.
        long end = System.currentTimeMillis() + 20000;
        while ((IO.getActiveCount() > 0 || !IO.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            sleep(10);
        }
    }

    /**
     * An interrupt only ends the pause early; it is swallowed.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    @SuppressWarnings("unchecked")
    private boolean pumpActivities() {
        boolean changed = false;
        for (ShadowActivity.IntentForResult r : startedSinceLastLook()) {
            changed = true;
            Intent intent = r.intent;
            // An intent with no component is for an app outside this one: it is kept for
            // takeExternal and nothing is launched.
            if (intent.getComponent() == null) {
                external.add(r);
                continue;
            }
            Class<? extends Activity> cls;
            try {
                // The component's class must be on the classpath; otherwise the lookup fails with
                // IllegalStateException.
                cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            int flags = intent.getFlags();
            // CLEAR_TASK finishes and closes the whole stack, then falls through so the new
            // activity is launched as the only one.
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) c.get().finish();
                closeFinished();
            } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                // at ends as the highest index whose activity has the target class; everything
                // above it is finished and that instance receives the intent through newIntent,
                // with no new launch. With no match, a normal launch follows.
                int at = -1;
                for (int i = 0; i < stack.size(); i++) if (stack.get(i).get().getClass() == cls) at = i;
                if (at >= 0) {
                    for (int i = at + 1; i < stack.size(); i++) stack.get(i).get().finish();
                    closeFinished();
                    stack.get(at).newIntent(intent);
                    continue;
                }
            }
            // The parent is read before launch changes the top.
            Activity parent = top();
            Activity a = launch(cls, intent);
            // A request code below zero means a plain start; a code is kept only when an activity
            // below exists to receive the result.
            if (r.requestCode >= 0 && parent != null) requestCodes.put(a, r.requestCode);
        }
        // Also catches activities that called finish() without any new start.
        if (closeFinished()) changed = true;
        return changed;
    }

    /** The activities started since the last look, oldest first. */
    private static List<ShadowActivity.IntentForResult> startedSinceLastLook() {
        try {
            ShadowInstrumentation si = shadowOf(androidx.test.platform.app.InstrumentationRegistry.getInstrumentation());
            // Both are private methods reached by reflection; for each for-result record the plain
            // list is popped too, so the two stay in step.
            java.lang.reflect.Method next = ShadowInstrumentation.class.getDeclaredMethod("getNextStartedActivityForResult");
            java.lang.reflect.Method plain = ShadowInstrumentation.class.getDeclaredMethod("getNextStartedActivity");
            next.setAccessible(true);
            plain.setAccessible(true);
            List<ShadowActivity.IntentForResult> out = new ArrayList<>();
            ShadowActivity.IntentForResult r;
            while ((r = (ShadowActivity.IntentForResult) next.invoke(si)) != null) {
                plain.invoke(si);
                // Each record is inserted at the front, reversing the order the instrumentation
                // hands them out.
                out.add(0, r);
            }
            return out;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes finished activities, delivers their results and resumes the one that comes to the top. */
    private boolean closeFinished() {
        boolean changed = false;
        // Walking from the top down means removals never shift entries still to visit, and after
        // removing index i the activity at i - 1 is the one that was below it.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            Activity a = c.get();
            if (!a.isFinishing() && !a.isDestroyed()) continue;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            changed = true;
            // Activities already destroyed only leave the stack; only the top one is paused, since
            // launch already paused and stopped those below.
            if (!a.isDestroyed()) {
                if (wasTop) c.pause();
                c.stop().destroy();
            }
            Integer code = requestCodes.remove(a);
            // The result goes to the activity now at i - 1; a bottom activity has no parent to
            // receive it.
            if (code != null && i > 0) {
                ShadowActivity sa = shadowOf(a);
                shadowOf(stack.get(i - 1).get()).callOnActivityResult(code, sa.getResultCode(), sa.getResultIntent());
            }
            // The newly exposed top is restarted and resumed; if it is finishing too, the next
            // iteration finds it as the top and closes it the same way.
            if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
        }
        return changed;
    }

    /** Answers the newest request to an app outside this one (the camera, say) with a result. */
    public ShadowActivity.IntentForResult takeExternal(String action) {
        // Newest first; the record is removed so it cannot be answered twice, and null means no
        // open request with that action.
        for (int i = external.size() - 1; i >= 0; i--) {
            if (action.equals(external.get(i).intent.getAction())) return external.remove(i);
        }
        return null;
    }

    /** Delivers a result to the top activity for an outside request. */
    public void answer(ShadowActivity.IntentForResult r, int resultCode, Intent data) {
        // The result uses the request code the app gave when starting the outside app.
        shadowOf(top()).callOnActivityResult(r.requestCode, resultCode, data);
    }

    // ---- views ----

    /** Root views of the windows of the activity in front: its own window first, then its dialogs and popups. */
    public List<View> roots() {
        List<View> out = new ArrayList<>();
        List<View> behind = new ArrayList<>();
        // Decor views of the activities below the top are left out even though their windows are
        // still registered.
        for (ActivityController<? extends Activity> a : stack) if (a.get() != top()) behind.add(a.get().getWindow().getDecorView());
        for (View v : allRoots()) {
            if (behind.contains(v)) continue;
            android.content.Context c = v.getContext();
            // Context wrappers are unwrapped until an Activity or a plain context is reached, to
            // learn which activity owns the window.
            while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) {
                c = ((android.content.ContextWrapper) c).getBaseContext();
            }
            // The top activity's own window goes first; windows of the top activity or of no
            // activity keep their registration order after it.
            if (top() != null && v == top().getWindow().getDecorView()) out.add(0, v);
            else if (c == top() || !(c instanceof Activity)) out.add(v);
        }
        return out;
    }

    /** Root views of all open windows, the newest (dialogs, popups) last. */
    @SuppressWarnings("unchecked")
    public static List<View> allRoots() {
        try {
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            Object inst = g.getMethod("getInstance").invoke(null);
            // WindowManagerGlobal's private mViews list holds the root of every added window, in
            // the order they were added.
            Field f = g.getDeclaredField("mViews");
            f.setAccessible(true);
            List<View> out = new ArrayList<>();
            for (View v : (List<View>) f.get(inst)) if (v.isShown() || v.getVisibility() == View.VISIBLE) out.add(v);
            return out;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The shown view whose id name or text is key, searched from the newest window. */
    public View find(String key) {
        List<View> roots = roots();
        // Pass 0 matches id name, content description or the whole text; pass 1 matches a
        // substring of the text. An exact match in any window wins over a substring, so a key of
        // Send finds a Send button before a Send later label.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = roots.size() - 1; i >= 0; i--) {
                View v = find(roots.get(i), key, pass == 1);
                if (v != null) return v;
            }
        }
        // The message names the top activity to help locate the missing key.
        throw new IllegalArgumentException("no shown view " + key + " in " + top());
    }

    private View find(View v, String key, boolean contains) {
        // A hidden view hides its whole subtree from the search.
        if (!v.isShown()) return null;
        if (!contains && v.getId() != View.NO_ID && v.getId() > 0) {
            try {
                // Only positive ids are looked up; ids with no resource entry throw and are
                // skipped.
                if (key.equals(v.getResources().getResourceEntryName(v.getId()))) return v;
            } catch (Exception ignored) {
            }
        }
        if (!contains && v.getContentDescription() != null && key.equals(v.getContentDescription().toString())) return v;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && (contains ? t.toString().contains(key) : key.equals(t.toString()))) return v;
        }
        // Depth first, children in order, so the first match in layout order wins.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), key, contains);
                if (f != null) return f;
            }
        }
        return null;
    }

    public void tap(String key) {
        click(find(key), false);
        settle();
    }

    public void longTap(String key) {
        click(find(key), true);
        settle();
    }

    private static void click(View v, boolean longClick) {
        // Climbs from the found view through its parents to decide who receives the click.
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                // A row that has its own listener stops the climb without an item click, and the
                // found view then gets the plain click below.
                if (longClick ? c.isLongClickable() : c.hasOnClickListeners()) break;
                if (longClick) {
                    AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
                    if (l != null) l.onItemLongClick(list, c, pos, list.getItemIdAtPosition(pos));
                } else {
                    // Inside a list, a row's click goes through the adapter view so its item click
                    // listener gets the row's position and item id.
                    list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                }
                return;
            }
            // The nearest clickable ancestor with a listener takes the click; for a label inside a
            // clickable row layout, the layout is clicked. With none, the found view itself is
            // clicked.
            if (longClick ? c.isLongClickable() : (c.isClickable() && c.hasOnClickListeners())) {
                v = c;
                break;
            }
        }
        if (longClick) v.performLongClick();
        else v.performClick();
    }

    /** A finger drags from the middle of the view by dy pixels (down when positive): pulls, swipes, scrolls. */
    public void drag(String key, int dy) {
        drag(key, 0, dy);
    }

    /** A finger drags from the middle of the view by dx, dy pixels: swipes a row open, pages a pager. */
    public void drag(String key, int dx, int dy) {
        View v = find(key);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The drag starts at the view's center in window coordinates.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Twelve events 30 ms apart: DOWN at step 0, MOVE at steps 1 to 10 each adding a tenth of
        // the offset, UP at step 11 on the end point. With dy 300, each move goes 30 px further
        // down.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 30, action, x + dx * Math.min(i, 10) / 10f, y + dy * Math.min(i, 10) / 10f, 0);
            // Dispatched from the root so parent views can intercept the gesture as they would on
            // a phone.
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        settle();
    }

    public void type(String key, String text) {
        // The found view must be an EditText or the cast throws; setText runs its text watchers
        // and the cursor is put at the end.
        View v = find(key);
        ((EditText) v).setText(text);
        ((EditText) v).setSelection(((EditText) v).length());
        settle();
    }

    /** The back key: an open dialog or popup closes first, else the activity handles it. */
    public void back() {
        Dialog d = ShadowDialog.getLatestDialog();
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Only the latest dialog and the latest popup are checked; the activity handles the key
        // only if neither is showing.
        if (d != null && d.isShowing()) d.onBackPressed();
        else if (p != null && p.isShowing()) p.dismiss();
        else if (top() != null) top().onBackPressed();
        settle();
    }

    /** The current activity's class and every visible text, open dialogs and popups included. */
    private android.widget.Toast lastToast;
    /**
     * Number of external requests already printed by dump.
     */
    private int shownExternal;

    public String dump() {
        StringBuilder sb = new StringBuilder();
        sb.append("activity: ").append(top() == null ? "none" : top().getClass().getName()).append('\n');
        for (View root : roots()) texts(root, sb);
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        // A toast is printed only when it is a different one from the last dump's.
        if (toast != null && toast != lastToast) sb.append("  toast: ").append(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).append('\n');
        lastToast = toast;
        // The count is first clamped, since takeExternal can shrink the list; only requests added
        // since the last dump are printed.
        for (shownExternal = Math.min(shownExternal, external.size()); shownExternal < external.size(); shownExternal++) {
            sb.append("  outside app: ").append(external.get(shownExternal).intent).append('\n');
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Texts are trimmed; an empty EditText shows its hint in parentheses, and newlines
            // become spaces so each view stays on one line.
            String s = t.getText() == null ? "" : t.getText().toString().trim();
            if (s.isEmpty() && v instanceof EditText && t.getHint() != null) s = "(" + t.getHint() + ")";
            if (!s.isEmpty()) {
                String id = "";
                try {
                    // Prefixed with the view's id name when it has one that resolves.
                    if (v.getId() > 0) id = v.getResources().getResourceEntryName(v.getId()) + ": ";
                } catch (Exception ignored) {
                }
                sb.append("  ").append(id).append(s.replace('\n', ' ')).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), sb);
        }
    }

    /** Closes every activity (end of a test or of the start). */
    public void finishAll() {
        // Top to bottom, pausing only the top, then the stack is cleared and the looper idled so
        // work posted during destroy runs.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isDestroyed()) {
                if (i == stack.size() - 1) c.pause();
                c.stop().destroy();
            }
        }
        stack.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
