// Stand-in for the phone's screen and fingers: the program's start. It runs the real app on the
// Robolectric phone (set up by Phone: account server, simulated HPMT30 controller) and lets a
// person, or a pipe, drive it with typed commands, one a line (see HELP). End of input quits.
// Start from the project root: mvn -q test-compile exec:java@console
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PhoneConsole {
    static final String HELP = "commands: screen | tap <id> [n] | hold <id> <ms> | type <id>[#n] <text> | pick <id> <row>"
            + " | button positive|negative|neutral | back | pickfile <path> | wait <ms> | shot <file.png>"
            + " | controller off|on | lock | unlock | restart | quit";

    public static void main(String[] args) {
        // As the pom's surefire argLine: MyApplication binds the real BluetoothLeService.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("robolectric.bindRealServices", "true");
        System.setErr(withoutBroadcastLines(System.err));
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Robolectric 4.18 prints a line to System.err for every broadcast; the console leaves them out. */
    static PrintStream withoutBroadcastLines(PrintStream err) {
        return new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public synchronized void write(int b) {
                line.write(b);
                if (b == '\n') {
                    String text = line.toString();
                    if (!text.startsWith("Intent = ") || !text.contains("; Matching wrappers: ")) err.print(text);
                    line.reset();
                }
            }
        }, true);
    }

    /** The phone session: one Robolectric "test" that lasts as long as the input. */
    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @LooperMode(LooperMode.Mode.PAUSED)
    public static class Session {
        private static final long STEP_MS = 10;
        private static final String END = new String("end of input");
        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        private Phone phone;
        private Application app;
        private int toasts, steps;
        private Dialog shownDialog;
        private final Map<String, Bitmap> frames = new HashMap<>();
        /** The field typed into last: the keyboard is up while it has the focus. */
        private EditText keyboard;
        /** The app's request for a file chooser, and the activity that waits for its answer. */
        private Intent chooser;
        private Activity chooserOwner;
        private boolean controllerOn = true;

        @Test
        public void session() throws Exception {
            // Frames come only as phone time passes; unpaused, Robolectric advances the clock a
            // frame on each frame request, so an animation (a progress dialog's spinner, once
            // drawn) would run the clock on to the app's next timer at once.
            ShadowChoreographer.setPaused(true);
            phone = Phone.setUp();
            app = phone.app;
            // The launcher activity of the manifest, as the phone's home screen starts it.
            start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            BlockingQueue<String> lines = new LinkedBlockingQueue<>();
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                    for (String line; (line = in.readLine()) != null; ) lines.add(line.trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lines.add(END);
            }, "console-input");
            reader.setDaemon(true);
            reader.start();
            System.out.println(HELP);
            boolean echo = System.console() == null;
            // Time runs on between commands too, as on a phone, in 10 ms steps.
            for (String line = ""; line != END && !stack.isEmpty(); line = lines.poll(STEP_MS, TimeUnit.MILLISECONDS)) {
                if (line != null && !line.isEmpty()) {
                    if (echo) System.out.println("> " + line);
                    if (!command(line.split("\\s+", 3))) break;
                }
                step();
            }
            phone.tearDown();
        }

        private boolean command(String[] word) throws Exception {
            try {
                switch (word[0]) {
                    case "screen" -> screen();
                    case "tap" -> tap(word[1], word.length > 2 ? Integer.parseInt(word[2]) : 0);
                    case "hold" -> hold(word[1], Long.parseLong(word[2]));
                    case "type" -> {
                        String[] field = word[1].split("#", 2);
                        type(field[0], field.length > 1 ? Integer.parseInt(field[1]) : 0, word.length > 2 ? word[2] : "");
                    }
                    case "pick" -> pick(word[1], Integer.parseInt(word[2]));
                    case "button" -> button(word[1]);
                    case "back" -> back();
                    case "pickfile" -> pickFile(word.length > 2 ? word[1] + " " + word[2] : word[1]);
                    case "wait" -> waitFor(Long.parseLong(word[1]));
                    case "shot" -> shot(word[1]);
                    case "controller" -> controller(word[1]);
                    case "lock" -> app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
                    case "unlock" -> {
                        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
                        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
                    }
                    case "restart" -> restart();
                    case "quit" -> { return false; }
                    default -> System.out.println(HELP);
                }
            } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                System.out.println(HELP);
            } catch (IOException e) {
                System.out.println(e);
            }
            return true;
        }

        /** 10 ms of phone time: the main looper runs, worker threads get the same real time. */
        private void step() throws Exception {
            ShadowLooper.idleMainLooper(STEP_MS, TimeUnit.MILLISECONDS);
            Thread.sleep(STEP_MS);
            follow();
            if (stack.isEmpty()) {
                System.out.println("(the app has closed)");
                return;
            }
            if (++steps % 5 == 0) frame();
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            Dialog dialog = dialog();
            if (dialog != null && dialog != shownDialog) {
                System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
            }
            shownDialog = dialog;
        }

        private void waitFor(long ms) throws Exception {
            for (long t = 0; t < ms && !stack.isEmpty(); t += STEP_MS) step();
        }

        /** Starts the activities the app asked for and closes those it finished, as the phone does. */
        private void follow() throws Exception {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) start(next);
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> finished = stack.get(i);
                if (finished.get().isFinishing()) {
                    stack.remove(i);
                    if (i == stack.size()) {
                        // It was on top: the one below comes back.
                        finished.pause();
                        if (!stack.isEmpty()) {
                            top().restart().resume();
                            System.out.println("<- " + top().get().getClass().getSimpleName());
                        }
                    }
                    finished.stop().destroy();
                }
            }
        }

        private void start(Intent intent) throws Exception {
            ComponentName component = intent.getComponent();
            if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
                chooser = intent;
                chooserOwner = top().get();
                System.out.println("(the phone's file chooser: pickfile <path>, relative to the shared storage "
                        + Environment.getExternalStorageDirectory() + ", or back)");
                return;
            }
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                System.out.println("(the app asked the phone for " + intent + "; not on this phone)");
                return;
            }
            ActivityController<? extends Activity> below = stack.isEmpty() ? null : top();
            if (below != null) below.pause();
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            stack.add(Robolectric.buildActivity(type, intent));
            top().setup();
            if (below != null) below.stop();
            System.out.println("-> " + type.getSimpleName());
        }

        private ActivityController<? extends Activity> top() { return stack.get(stack.size() - 1); }

        /** The app's screens close and the phone's launcher starts the app again; its data stays. */
        private void restart() throws Exception {
            top().pause().stop();
            while (!stack.isEmpty()) stack.remove(stack.size() - 1).destroy();
            keyboard = null;
            chooser = null;
            start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        }

        /** The simulated controller switched off (the link drops, no advertising) or on again. */
        private void controller(String state) {
            boolean on = state.equals("on");
            if (!on && !state.equals("off")) {
                System.out.println(HELP);
            } else if (on != controllerOn) {
                controllerOn = on;
                if (on) phone.controller.start(app);
                else phone.controller.stop();
            }
        }

        private View window() { return top().get().getWindow().getDecorView(); }

        /** The dialog on top, if one is showing over a live activity. */
        private Dialog dialog() {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                Dialog d = shown.get(i);
                if (d.isShowing() && (d.getOwnerActivity() == null || !d.getOwnerActivity().isDestroyed())) return d;
            }
            return null;
        }

        /**
         * Draws the screen as the display does each frame (scrolls like ViewPager's move on only
         * then), into one bitmap per size that every frame reuses: Robolectric's native graphics
         * free no bitmap's pixels, not even a recycled one's.
         */
        private Bitmap frame() {
            Bitmap bitmap = null;
            Dialog dialog = dialog();
            for (View root : new View[]{window(), dialog == null ? null : dialog.getWindow().getDecorView()}) {
                if (root != null && root.getWidth() > 0 && root.getHeight() > 0) {
                    bitmap = frames.computeIfAbsent(root.getWidth() + "x" + root.getHeight(),
                            size -> Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
                    bitmap.eraseColor(Color.TRANSPARENT);
                    root.draw(new Canvas(bitmap));
                }
            }
            return bitmap;
        }

        private void shot(String file) throws Exception {
            // A screen that has just opened has no size until the phone draws its first frame.
            Bitmap bitmap = frame();
            for (int i = 0; bitmap == null && i < 100 && !stack.isEmpty(); i++) {
                step();
                bitmap = frame();
            }
            if (bitmap == null) {
                System.out.println("(nothing on the screen to save)");
                return;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        }

        private void screen() {
            frame();
            System.out.println("== " + top().get().getClass().getSimpleName());
            print(window());
            Dialog dialog = dialog();
            if (dialog != null) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView());
            }
            if (toasts > 0) System.out.println("(last toast: " + ShadowToast.getTextOfLatestToast() + ")");
        }

        /** One line for each visible text and each view one can tap or type into; a list row a line. */
        private void print(View v) {
            if (v instanceof AdapterView<?> list) {
                System.out.println("[" + name(v) + "] list of " + list.getCount() + " rows:");
                for (int k = 0; k < list.getChildCount(); k++) {
                    int row = list.getFirstVisiblePosition() + k;
                    System.out.println("    #" + row + " " + texts(list.getChildAt(k)));
                }
                return;
            }
            if (!describe(v).isEmpty()) System.out.println(describe(v));
            for (View child : children(v)) print(child);
        }

        /** A view and all it holds, on one line. */
        private String texts(View v) {
            StringBuilder line = new StringBuilder(describe(v));
            for (View child : children(v)) {
                String inner = texts(child);
                if (!inner.isEmpty()) line.append(line.length() > 0 ? " " : "").append(inner);
            }
            return line.toString();
        }

        private String describe(View v) {
            String id = name(v);
            String text = v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
            if (v instanceof EditText edit && text.isEmpty() && edit.getHint() != null) {
                text = "(" + edit.getHint() + ")";
            }
            if (v instanceof Checkable checkable) text = (checkable.isChecked() ? "(x) " : "( ) ") + text;
            String tag = id != null && (v.isClickable() || v instanceof EditText || touched(v)) ? "[" + id + "]" : "";
            return text.isEmpty() ? tag : (tag.isEmpty() ? "" : tag + " ") + "\"" + text.replace('\n', ' ') + "\"";
        }

        /** The visible children on screen: pages of a ViewPager that are scrolled away are left out. */
        private static List<View> children(View v) {
            List<View> on = new ArrayList<>();
            if (v instanceof ViewGroup group) {
                for (int k = 0; k < group.getChildCount(); k++) {
                    View child = group.getChildAt(k);
                    int left = group.getScrollX(), right = left + group.getWidth();
                    if (child.getVisibility() == View.VISIBLE
                            && (group.getWidth() == 0 || (child.getRight() > left && child.getLeft() < right))) {
                        on.add(child);
                    }
                }
            }
            return on;
        }

        private static String name(View v) {
            try {
                return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
            } catch (Resources.NotFoundException e) {
                return null;
            }
        }

        /** The views with that id name on screen: in the dialog if one shows, else in the activity. */
        private List<View> find(String id) {
            List<View> found = new ArrayList<>();
            Dialog dialog = dialog();
            if (dialog != null) find(dialog.getWindow().getDecorView(), id, found);
            if (found.isEmpty()) find(window(), id, found);
            if (found.isEmpty()) System.out.println("no view " + id + " on screen");
            return found;
        }

        private static void find(View v, String id, List<View> found) {
            if (id.equals(name(v))) found.add(v);
            for (View child : children(v)) find(child, id, found);
        }

        /** Whether the view reacts to touch itself (a button that acts on press and release). */
        private static boolean touched(View v) {
            Object listeners = ReflectionHelpers.getField(v, "mListenerInfo");
            return listeners != null && ReflectionHelpers.getField(listeners, "mOnTouchListener") != null;
        }

        /** A finger on the middle of the view, down or up. */
        private static void touch(View v, int action) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
            v.dispatchTouchEvent(event);
            event.recycle();
        }

        private void tap(String id, int n) {
            List<View> found = find(id);
            if (n >= found.size()) return;
            View v = found.get(n);
            if (touched(v) && !v.isClickable()) {
                touch(v, MotionEvent.ACTION_DOWN);
                touch(v, MotionEvent.ACTION_UP);
            } else {
                v.performClick();
            }
        }

        /** A finger held on the view for ms of phone time, then lifted. */
        private void hold(String id, long ms) throws Exception {
            List<View> found = find(id);
            if (found.isEmpty()) return;
            touch(found.get(0), MotionEvent.ACTION_DOWN);
            waitFor(ms);
            touch(found.get(0), MotionEvent.ACTION_UP);
        }

        /** Types into the n-th field with that id; a NumberPicker takes the text as on the keyboard's Done. */
        private void type(String id, int n, String text) {
            for (View v : find(id)) {
                if (v instanceof EditText edit && n-- == 0) {
                    edit.requestFocus();
                    edit.setText(text);
                    keyboard = edit;
                    if (edit.getParent() instanceof NumberPicker) edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
                    return;
                }
            }
        }

        /** A tap on row n of a list (ListView, GridView), rows off screen included. */
        private void pick(String id, int row) {
            for (View v : find(id)) {
                if (v instanceof AbsListView list) {
                    if (row >= list.getCount()) {
                        System.out.println(id + " has " + list.getCount() + " rows");
                        return;
                    }
                    View rowView = list.getChildAt(row - list.getFirstVisiblePosition());
                    if (rowView == null) rowView = list.getAdapter().getView(row, null, list);
                    list.performItemClick(rowView, row, list.getItemIdAtPosition(row));
                    return;
                }
            }
        }

        private void button(String which) {
            Dialog dialog = dialog();
            int id = which.equals("positive") ? android.R.id.button1
                    : which.equals("negative") ? android.R.id.button2 : android.R.id.button3;
            View button = dialog == null ? null : dialog.getWindow().getDecorView().findViewById(id);
            if (button != null && button.isShown()) button.performClick();
            else System.out.println("no " + which + " button on screen");
        }

        /** The phone's file chooser hands the file back to the app. */
        private void pickFile(String path) {
            File file = new File(path);
            if (!file.isAbsolute()) file = new File(Environment.getExternalStorageDirectory(), path);
            if (chooser == null) {
                System.out.println("no file chooser on screen");
            } else if (!file.isFile()) {
                System.out.println("no file " + file);
            } else {
                shadowOf(chooserOwner).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
                chooser = null;
            }
        }

        /**
         * The back key: it cancels the file chooser if one shows, else closes the keyboard if it is
         * up, else goes down and up to the dialog if one shows, else to the activity.
         */
        private void back() {
            if (chooser != null) {
                shadowOf(chooserOwner).receiveResult(chooser, Activity.RESULT_CANCELED, null);
                chooser = null;
                return;
            }
            Dialog dialog = dialog();
            View screen = dialog == null ? window() : dialog.getWindow().getDecorView();
            if (keyboard != null && keyboard.hasFocus() && keyboard.getRootView() == screen) {
                keyboard.clearFocus();
                keyboard = null;
                return;
            }
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                if (dialog != null) dialog.dispatchKeyEvent(key);
                else top().get().dispatchKeyEvent(key);
            }
        }
    }
}
