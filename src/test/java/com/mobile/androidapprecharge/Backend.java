package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test support: starts the stand-in backend (stubs/server) fresh for a test class
 * (call startServer() in @BeforeClass and stopServer() in @AfterClass), waits for replies, and holds the
 * helpers the tests share: signing in, opening screens, reading dialogs, lists and spinners.
 */
public class Backend {
    /** What the server printed (its log holds the OTPs it makes). */
    public static final StringBuffer log = new StringBuffer();
    /**
     * Only the latest server is held, so calling startServer() twice leaves the first process
     * running.
     */
    private static Process process;

    public static void startServer() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Runs the server's source file with this JVM's java on port 18080. The path is relative,
        // so tests must run from the directory that holds stubs/. Its stderr is merged into the
        // log.
        process = new ProcessBuilder(java, "stubs/server/BackendServer.java", "18080").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // Blocks until the server prints "listening". If it exits first, readLine() reaches the
        // end and the start fails.
        for (String line; (line = out.readLine()) != null; ) {
            if (line.contains("listening")) {
                // The log is cleared only here, so it holds the output of the current server
                // alone. A thread keeps reading so the server's output pipe keeps draining.
                log.setLength(0);
                new Thread(() -> out.lines().forEach(l -> log.append(l).append('\n'))).start();
                return;
            }
        }
        fail("BackendServer did not start");
    }

    public static void stopServer() throws Exception {
        // waitFor() lets the old process end before a following startServer() binds port 18080
        // again.
        process.destroy();
        process.waitFor();
    }

    /** Runs the main looper until the condition holds (the app's calls answer on other threads). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // After 15 seconds the condition still being false fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Robolectric runs main-thread tasks posted from other threads only when the looper is
            // idled. Without this, no listener would ever fire.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Starts an activity as the app does, with the Picasso provider that the manifest declares. */
    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // Picasso takes its context from this provider, which Robolectric does not create on its
        // own.
        Robolectric.setupContentProvider(PicassoProvider.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The intent the launcher starts the app with. */
    public static Intent launcher() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Starts Signin from the launcher intent, types the user, password and "Remember me", and taps Login; returns the Signin screen. */
    public static Signin signIn(String user, String password, boolean remember) {
        Signin signin = start(Signin.class, launcher());
        ((EditText) signin.findViewById(R.id.etUsername)).setText(user);
        ((EditText) signin.findViewById(R.id.etPassword)).setText(password);
        ((CheckBox) signin.findViewById(R.id.chkRemember)).setChecked(remember);
        // The login answers on another thread. Callers must wait for its outcome.
        signin.findViewById(R.id.bttnLogin).performClick();
        return signin;
    }

    /** Signs in as a seeded user (password user@123) and opens the Dashboard that Signin starts. */
    public static Dashboard login(String user) throws Exception {
        // Seeded passwords are the user name plus "@123", e.g. "dist@123".
        return start(Dashboard.class, next(signIn(user, user + "@123", false), Dashboard.class));
    }

    /** Opens the dashboard's More tab, taps the item with that label and returns what it starts, checked by next(). */
    public static Intent more(Dashboard dashboard, String label, Class<?> screen) throws Exception {
        ((BottomNavigationView) dashboard.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_more);
        // Lets the tab switch fill the grid before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = dashboard.findViewById(R.id.grid_view_image_text);
        for (int i = 0; i < grid.getCount(); i++) {
            // Every item equal to the label is clicked, not only the first.
            if (grid.getAdapter().getItem(i).equals(label)) {
                grid.performItemClick(null, i, i);
            }
        }
        return next(dashboard, screen);
    }

    /** Waits for the next activity that from starts and returns its intent, checking it is the expected, declared screen. */
    public static Intent next(Activity from, Class<?> expected) throws Exception {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class must match by name, and resolveActivity() returns null unless the manifest
        // declares the screen.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        assertNotNull(from.getPackageManager().resolveActivity(intent, 0));
        return intent;
    }

    /** Waits for the latest dialog to be a shown my_dialog and returns its text, closing it with OK (ok) or dismiss(). */
    public static String message(boolean ok) throws Exception {
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Dialogs without tvDialogText, such as progress dialogs and pickers, do not end the
            // wait.
            return d != null && d.isShowing() && d.findViewById(R.id.tvDialogText) != null;
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = text(dialog.getWindow().getDecorView(), R.id.tvDialogText);
        if (ok) {
            dialog.findViewById(R.id.buttonOk).performClick();
        } else {
            // dismiss() closes the dialog without running the OK button's handler.
            dialog.dismiss();
        }
        return text;
    }

    /** Waits until any shown dialog is a my_dialog and returns its text, leaving it open. */
    public static String dialogText() throws Exception {
        // One-slot array, so the lambda can hand back the view it found.
        TextView[] text = new TextView[1];
        waitUntil(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && (text[0] = d.findViewById(R.id.tvDialogText)) != null));
        return text[0].getText().toString();
    }

    /** Returns the text of the TextView with that id inside parent. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits until the list has that position and returns the row view its adapter makes for it. */
    public static View row(ListView list, int position) throws Exception {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        // A new row view made by the adapter, not the one on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** Selects that item of the spinner without animation and runs the main looper. */
    public static void select(Spinner spinner, String item) {
        // indexOf() compares with equals(). An item the spinner lacks gives -1.
        spinner.setSelection(items(spinner).indexOf(item), false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Returns the items of the spinner, in order. */
    public static List<Object> items(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i));
        }
        return items;
    }

    /** Waits for the "Error" Toast of a failed call, checks that no progress dialog is left and forgets the Toast. */
    public static void saysError() throws Exception {
        // Only a Toast whose text is exactly "Error" counts.
        waitUntil(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progressShown());
        // Cleared so that the next saysError() cannot match this Toast.
        ShadowToast.reset();
    }

    /** Whether a progress dialog (CustomProgress) is still shown. */
    public static boolean progressShown() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    /** From now on, what the app prints to System.out is also copied to the returned buffer (until the next call). */
    public static ByteArrayOutputStream printed() {
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                // Every byte still goes to the real stdout, so the test log keeps it. The stream
                // flushes automatically.
                STDOUT.write(b);
                copy.write(b);
            }
        }, true));
        return copy;
    }

    /**
     * Set when the class loads, before any printed() call replaces System.out, so one copy never
     * writes through an earlier copy.
     */
    private static final PrintStream STDOUT = System.out;

    /** Returns the app's preferences (MyPrefs), which Signin writes. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }
}
