package com.playsupremetvapk.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import app.ui.AppConfig2;
import appserver.AppServer;

/**
 * Starts the app with Robolectric as its host, doing the Android system's part: builds the application and the launcher
 * activity, runs the main looper in real time, starts each activity the app asks for, hands results back, and reads the
 * user's input from standard input, one command a line. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * Marks the end of standard input. A poll timeout gives null instead, which the loop treats as
     * "no command yet".
     */
    private static final String END = "\0";
    private static final int CREATED = 0, STARTED = 1, RESUMED = 2, STOPPED = 3;

    /** An activity on the screen stack, with the one that asked for its result. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        /**
         * Null when the activity was started without asking for a result.
         */
        final Screen caller;
        final int requestCode;
        int state = CREATED;

        Screen(ActivityController<? extends Activity> controller, Screen caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private final List<Screen> screens = new ArrayList<>();
    private final BlockingQueue<String> input = new LinkedBlockingQueue<>();
    // the intents the app starts are recorded by the one instrumentation; any activity's shadow reads them
    private Activity anyActivity, shown;
    /**
     * Starts true so the first step prints the launcher screen.
     */
    private boolean commanded = true;
    private int toasts;
    /**
     * How far the main looper has been advanced. Each step idles only the real time passed since
     * then.
     */
    private Instant clock = Instant.now();

    public static void main(String[] args) {
        // Running the method through JUnitCore lets the Robolectric runner set up the Android
        // sandbox the app needs.
        Result result = new JUnitCore().run(Request.method(Launcher.class, "run"));
        result.getFailures().forEach(failure -> failure.getException().printStackTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        try (AppServer server = new AppServer(new File("stubs/appserver"))) {
            // Both URLs must point at the stub server before the launcher activity is created.
            AppConfig2.updateCheckUrl = server.url() + "/update/updaterequest/";
            AppConfig2.appInfoUrl = server.url() + "/appInfo/getappinfo";
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        input.add(line);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Added at end of input or on a read error, so the main loop always ends.
                input.add(END);
            });
            // A daemon thread, so a read blocked on stdin does not keep the JVM alive after quit.
            reader.setDaemon(true);
            reader.start();
            Context app = RuntimeEnvironment.getApplication();
            // A request code of -1 means no result is wanted, so the screen gets no caller.
            start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
            step();
            // The 10 ms timeout keeps stepping the looper in near real time while no command
            // arrives.
            for (String line; !END.equals(line = input.poll(10, TimeUnit.MILLISECONDS)); ) {
                if (line == null) {
                    step();
                    continue;
                }
                // Splits into at most two parts, so an argument such as a typed text can contain
                // spaces.
                String[] command = line.trim().split(" ", 2);
                if (command[0].equals("quit")) {
                    break;
                }
                String argument = command.length > 1 ? command[1] : "";
                switch (command[0]) {
                    case "tap": tap(argument); break;
                    case "key": key(argument); break;
                    case "type": type(argument); break;
                    case "wait":
                        // Plain or decimal seconds such as 2 or 1.5; no sign and no exponent.
                        if (argument.matches("\\d+(\\.\\d+)?")) {
                            wait(argument);
                        } else {
                            System.out.println("not a number of seconds: " + argument);
                        }
                        break;
                    default: System.out.println("unknown command: " + line);
                }
                // Forces a print after every command, even if the same screen stays in front.
                commanded = true;
                step();
            }
        }
    }

    /** Runs the main looper up to now, then does what the activities asked for. */
    private void step() throws Exception {
        Instant now = Instant.now();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.between(clock, now));
        clock = now;
        // Repeats until nothing changes: closing a screen can hand a result that makes its caller
        // finish or start another screen.
        for (boolean changed = true; changed; ) {
            changed = false;
            // Iterates over a copy because close removes from screens.
            for (Screen screen : new ArrayList<>(screens)) {
                if (screen.controller.get().isFinishing()) {
                    close(screen);
                    changed = true;
                }
            }
            ShadowActivity.IntentForResult next = anyActivity == null ? null : shadowOf(anyActivity).getNextStartedActivityForResult();
            if (next != null) {
                start(next.intent, next.requestCode);
                changed = true;
            }
        }
        Screen top = top();
        // Only the top screen is resumed. A stopped one passes through restart first, as the
        // system does.
        if (top != null && top.state != RESUMED) {
            if (top.state == STOPPED) {
                top.controller.restart();
            }
            top.controller.resume().visible();
            top.state = RESUMED;
        }
        // Covered screens are stopped only after the new top is resumed, which is the system's
        // order.
        for (Screen screen : screens) {
            if (screen != top && screen.state == STARTED) {
                screen.controller.stop();
                screen.state = STOPPED;
            }
        }
        print(top == null ? null : top.controller.get());
    }

    private Screen top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }

    private void start(Intent intent, int requestCode) throws Exception {
        if (intent.getComponent() == null) {
            System.out.println("-- no activity here for " + intent);
            return;
        }
        // Only both flags together clear the whole stack before the new screen starts.
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        while ((intent.getFlags() & newTask) == newTask && !screens.isEmpty()) {
            close(top());
        }
        Screen below = top();
        // The screen below is paused before the new one is created, as on a device.
        if (below != null && below.state == RESUMED) {
            below.controller.pause();
            below.state = STARTED;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The caller is kept only when a result was asked for, a requestCode of 0 or more.
        Screen screen = new Screen(Robolectric.buildActivity(type, intent), requestCode >= 0 ? below : null, requestCode);
        screens.add(screen);
        anyActivity = screen.controller.create().get();
        // A screen that finishes in onCreate stays CREATED. The next pass of step closes it with
        // destroy alone.
        if (anyActivity.isFinishing()) {
            System.out.println("-- " + type.getSimpleName() + " finished in onCreate");
        } else {
            screen.controller.start().postCreate(null);
            screen.state = STARTED;
        }
    }

    /** Destroys a finished activity and hands its result to the one that asked for it. */
    private void close(Screen screen) {
        // pause and stop run only from the states that need them, so a CREATED screen goes
        // straight to destroy.
        if (screen.state == RESUMED) {
            screen.controller.pause();
        }
        if (screen.state == RESUMED || screen.state == STARTED) {
            screen.controller.stop();
        }
        screen.controller.destroy();
        screens.remove(screen);
        // The result goes back only if the caller is still on the stack. It is read from the
        // finished activity's shadow.
        if (screen.caller != null && screens.contains(screen.caller)) {
            ShadowActivity finished = shadowOf(screen.controller.get());
            shadowOf(screen.caller.controller.get()).internalCallDispatchActivityResult(null, screen.requestCode, finished.getResultCode(), finished.getResultIntent());
        }
    }

    /** Prints the activity in front and the texts it shows when it changed since the last print. */
    private void print(Activity top) {
        // Toasts are reported whenever the count grows, even when the screen does not change.
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Reprints only when the front activity changed or a command was just run.
        if (top == shown && !commanded) {
            return;
        }
        shown = top;
        commanded = false;
        System.out.println("== " + (top == null ? "no activity" : top.getClass().getSimpleName()));
        for (View window : windows()) {
            texts(window);
        }
    }

    private static void texts(View view) {
        // A view that is not VISIBLE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            // Newlines become " / " so each view prints on one line.
            System.out.println("   " + ((TextView) view).getText().toString().trim().replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The shown windows of the activity in front (its own, then its dialogs), bottom to top. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        Activity top = top() == null ? null : top().controller.get();
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            Context context = window.getContext();
            // Dialog windows carry wrapped contexts. Unwrapping stops at the Activity, which is
            // itself a ContextWrapper.
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (top != null && (context == top || window == top.getWindow().getDecorView()) && window.isShown()) {
                windows.add(window);
            }
        }
        return windows;
    }

    private View find(Predicate<View> match) {
        List<View> windows = windows();
        // Top window first, so a dialog's view wins over one of the activity below it.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = find(windows.get(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, Predicate<View> match) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the shown view whose text, else whose id name, is {@code text}, or its clickable parent. */
    private void tap(String text) {
        View view = find(v -> v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text));
        if (view == null) {
            // Views without a set id are skipped. idName returns null for ids that are not
            // resource ids.
            view = find(v -> v.getId() > 0 && text.equals(idName(v)));
        }
        if (view == null) {
            System.out.println("nothing shown to tap: " + text);
            return;
        }
        // Taking the focus first lets a following type command reach a tapped text field.
        if (view.isFocusableInTouchMode()) {
            view.requestFocus();
        }
        // Walks up to the first clickable view. List rows are usually not clickable, so the
        // enclosing AdapterView gets an item click instead.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** Sends the key down and up to the focused view; an arrow nobody takes moves the focus, as the system does. */
    private void key(String name) {
        // The key name is given without its prefix, e.g. DPAD_DOWN. Unknown names give
        // KEYCODE_UNKNOWN.
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        List<View> windows = windows();
        if (code == KeyEvent.KEYCODE_UNKNOWN || windows.isEmpty()) {
            System.out.println("no such key here: " + name);
            return;
        }
        // The key goes to the topmost window, such as an open dialog.
        View window = windows.get(windows.size() - 1);
        // The focus is read before dispatch, so any move starts from where it was when the key
        // came.
        View focused = window.findFocus();
        boolean taken = window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        // With no focused view, an untaken arrow restores the window's default focus instead of
        // moving it.
        if (!taken && direction != 0 && focused == null) {
            window.restoreDefaultFocus();
        } else if (!taken && direction != 0 && focused.focusSearch(direction) != null) {
            focused.focusSearch(direction).requestFocus(direction);
        }
    }

    private void type(String text) {
        View focused = find(View::isFocused);
        if (!(focused instanceof EditText)) {
            System.out.println("no text field has the focus");
            return;
        }
        EditText field = (EditText) focused;
        // getSelectionEnd is -1 when the field has no selection, so the insert then goes at 0.
        field.getText().insert(Math.max(field.getSelectionEnd(), 0), text);
    }

    private void wait(String seconds) throws Exception {
        // For example, "1.5" gives 1500 ms.
        Instant end = Instant.now().plusMillis((long) (Double.parseDouble(seconds) * 1000));
        while (Instant.now().isBefore(end)) {
            step();
            // Sleeps between steps at the same 10 ms pace as the main loop's poll.
            Thread.sleep(10);
        }
    }
}
