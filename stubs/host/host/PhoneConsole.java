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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PhoneConsole {
    static final String HELP = "commands: screen | tap <id> [n] | type <id> <text> | pick <id> <row>"
            + " | button positive|negative|neutral | back | wait <ms> | shot <file.png> | quit";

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
        private Application app;
        private int toasts, steps;
        private Dialog shownDialog;

        @Test
        public void session() throws Exception {
            Phone phone = Phone.setUp();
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
                    case "type" -> type(word[1], word.length > 2 ? word[2] : "");
                    case "pick" -> pick(word[1], Integer.parseInt(word[2]));
                    case "button" -> button(word[1]);
                    case "back" -> back();
                    case "wait" -> waitFor(Long.parseLong(word[1]));
                    case "shot" -> shot(word[1]);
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

        /** Draws the screen as the display does each frame (scrolls like ViewPager's move on only then). */
        private Bitmap frame() {
            Bitmap bitmap = null;
            Dialog dialog = dialog();
            for (View root : new View[]{window(), dialog == null ? null : dialog.getWindow().getDecorView()}) {
                if (root != null && root.getWidth() > 0 && root.getHeight() > 0) {
                    bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                    root.draw(new Canvas(bitmap));
                }
            }
            return bitmap;
        }

        private void shot(String file) throws Exception {
            Bitmap bitmap = frame();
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
            String tag = id != null && (v.isClickable() || v instanceof EditText) ? "[" + id + "]" : "";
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

        private void tap(String id, int n) {
            List<View> found = find(id);
            if (n < found.size()) found.get(n).performClick();
        }

        private void type(String id, String text) {
            for (View v : find(id)) {
                if (v instanceof EditText edit) {
                    edit.requestFocus();
                    edit.setText(text);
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

        /** The back key, down and up, to the dialog if one shows, else to the activity. */
        private void back() {
            Dialog dialog = dialog();
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                if (dialog != null) dialog.dispatchKeyEvent(key);
                else top().get().dispatchKeyEvent(key);
            }
        }
    }
}
