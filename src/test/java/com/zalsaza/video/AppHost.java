package com.zalsaza.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.zalsaza.video.api.NewApiKt;
import com.zalsaza.video.biz.UserBiz;
import com.zalsaza.video.server.ReplacementServer;
import com.zalsaza.video.ui.video.fra.VideoFra;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part of running the app under Robolectric: the replacement server, the start of each
 * activity the app asks for, the end of each it finishes, and what the screens show.
 */
public class AppHost {
    public final ReplacementServer server;
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    /** Every intent the app started, in order. */
    public final List<Intent> started = new ArrayList<>();

    public AppHost() {
        // The user allows what the app asks for on the system's permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        server = ReplacementServer.start(0);
        // Set in the constructor, before any test makes a request.
        System.setProperty("youbo.host", "http://127.0.0.1:" + server.port());
        UserBiz.cleanUserInfo(); // a new install: nobody signed in
    }

    /** Signs in with a phone and password as the app's password login does, and keeps the answer. */
    public void signIn(String phone, String password) {
        // blockingGet waits on the calling thread for the login answer.
        UserBiz.saveUserInfo(NewApiKt.getNewApi().passwordLogin(phone, password).blockingGet().getData());
    }

    public void stop() {
        // The app's screens end with the run, so nothing of theirs hears the next run's events.
        for (ActivityController<? extends Activity> c : running) {
            try {
                // Only the top activity is still resumed; launch and hostStep already stopped the
                // ones under it.
                if (c == top()) c.pause().stop();
                c.destroy();
            } catch (RuntimeException e) {
                // already ended by the app
            }
        }
        running.clear();
        server.stop();
    }

    /** Starts an activity as Android would, then lets the app move on. */
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // The previous top is paused and stopped, as Android does when a new activity covers it.
        if (!running.isEmpty()) top().pause().stop();
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        running.add(c);
        settle();
        return c.get();
    }

    /** Runs the main looper until the app has nothing left to do for a while (network included). */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 10_000;
        // Ends after 400 ms with nothing to do, or after 10 s in any case.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 400) {
            // The || means hostStep only runs when the looper is already idle; a started or
            // finished activity counts as work.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || hostStep();
            shadowOf(Looper.getMainLooper()).idle();
            if (busy) quietSince = System.currentTimeMillis();
            // The real-time sleep gives network threads time to post their results to the main
            // looper.
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }

    /** Lets seconds pass on the app's clock (delayed work runs), then settles. */
    public void later(int seconds) {
        // Advances the app's clock, so work posted with a delay of up to that long runs.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        settle();
    }

    /** Waits (up to 10 s of the app's clock) for a slow server answer or delayed work. */
    public void await(BooleanSupplier done) {
        // Checks once per app second, at most 10 times.
        for (int i = 0; i < 10 && !done.getAsBoolean(); i++) later(1);
    }

    /** Starts what the app asked to start and ends what it finished; true when anything changed. */
    private boolean hostStep() {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(next);
            // Implicit intents are recorded in started but not launched.
            if (next.getComponent() == null) continue; // another app's screen (a browser, the system's)
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                if (!running.isEmpty()) top().pause().stop();
                running.add(Robolectric.buildActivity(cls, next).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            changed = true;
        }
        // Iterates over a copy because finished controllers are removed inside the loop.
        for (ActivityController<? extends Activity> c : new ArrayList<>(running)) {
            if (c.get().isFinishing()) {
                boolean wasTop = c == top();
                c.pause().stop().destroy();
                running.remove(c);
                // The activity under a finished top comes back, restarting and then resuming as on
                // a device.
                if (wasTop && !running.isEmpty()) top().restart().resume();
                changed = true;
            }
        }
        return changed;
    }

    private ActivityController<? extends Activity> top() {
        return running.get(running.size() - 1);
    }

    public Activity topActivity() {
        return running.isEmpty() ? null : top().get();
    }

    /** The texts visible on every window (activities and dialogs), in order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View root : rootViews()) collect(root, out);
        return out;
    }

    /** Taps the visible view that shows this text, then lets the app move on. */
    public void tap(String text) {
        for (View root : rootViews()) {
            // The match is exact after trimming, not a substring match.
            View v = findText(root, t -> t.trim().equals(text));
            if (v != null) {
                v.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("nothing shows \"" + text + "\" on " + texts());
    }

    /** Taps the visible view with this id, then lets the app move on. */
    public void tapId(int id) {
        for (View root : rootViews()) {
            View v = root.findViewById(id);
            // isShown is false when the view or any ancestor is hidden.
            if (v != null && v.isShown()) {
                v.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no view " + id + " on " + texts());
    }

    public String screen() {
        Activity a = topActivity();
        return (a == null ? "-" : a.getClass().getSimpleName()) + " " + texts();
    }

    /** The user presses back on the screen on top. */
    public void back() {
        // Calls onBackPressed directly; settle then handles any finish it causes.
        top().get().onBackPressed();
        settle();
    }

    /** Taps the list row that shows this text, on the top window first. */
    public void tapRow(String text) {
        List<View> roots = windows();
        // The last window is searched first, so a dialog is checked before the activity under it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = textViewContaining(roots.get(i), text);
            while (v != null && v.getParent() instanceof View && !(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
            if (v != null && v.getParent() instanceof RecyclerView) {
                v.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no row \"" + text + "\" on " + texts());
    }

    /** The text of the shown TextView with this id on any window, or null. */
    public String text(int id) {
        for (View root : windows()) {
            View v = root.findViewById(id);
            if (v != null && v.isShown()) return ((TextView) v).getText().toString();
        }
        return null;
    }

    /** The user pulls the list up at its end. */
    public void pullUp(View srl) { drag(srl, 400, 100); }

    /** The user pulls the list down at its top (refresh). */
    public void pullDown(View srl) { drag(srl, 100, 400); }

    private void drag(View srl, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // Only a down and an up, 100 ms apart, with no move events in between.
        srl.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        srl.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
        settle();
    }

    /** The feed of this type (1 推荐, 2 关注) among the activity's fragments. */
    public static VideoFra feed(FragmentActivity a, int type) {
        for (VideoFra f : all(a.getSupportFragmentManager(), VideoFra.class, new ArrayList<>()))
            if (f.getVideo_type() == type) return f;
        throw new AssertionError("no feed " + type);
    }

    /** The first fragment of this class, nested ones included. */
    public static <T extends Fragment> T find(FragmentManager fm, Class<T> cls) {
        // Throws IndexOutOfBoundsException when no fragment of the class is found.
        return all(fm, cls, new ArrayList<>()).get(0);
    }

    private static <T extends Fragment> List<T> all(FragmentManager fm, Class<T> cls, List<T> out) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) out.add(cls.cast(f));
            // Child managers are only searched for fragments that are added.
            if (f.isAdded()) all(f.getChildFragmentManager(), cls, out);
        }
        return out;
    }

    public List<View> windows() {
        return rootViews();
    }

    /** The visible TextView under root whose text holds this part, or null. */
    public TextView textViewContaining(View v, String part) {
        return findText(v, t -> t.contains(part));
    }

    /** The windows that show: the top activity's and its dialogs. */
    private List<View> rootViews() {
        List<View> views = allRootViews();
        for (ActivityController<? extends Activity> c : running) {
            // Stopped activities keep their windows attached, so only the top activity's window
            // and dialogs remain.
            if (c != top()) views.remove(c.get().getWindow().getDecorView());
        }
        return views;
    }

    @SuppressWarnings("unchecked")
    private static List<View> allRootViews() {
        try {
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            Object global = g.getMethod("getInstance").invoke(null);
            Field f = g.getDeclaredField("mViews");
            f.setAccessible(true);
            // This is a copy, so removing entries never changes the framework's own list.
            List<View> views = new ArrayList<>((List<View>) f.get(global));
            // Hidden or detached windows are left out.
            views.removeIf(v -> v.getVisibility() != View.VISIBLE || !v.isAttachedToWindow());
            return views;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            String s = ((TextView) v).getText().toString().trim();
            if (!s.isEmpty()) out.add(s);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** The first visible TextView under v whose text matches. */
    private static TextView findText(View v, java.util.function.Predicate<String> match) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && match.test(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = findText(g.getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }
}
