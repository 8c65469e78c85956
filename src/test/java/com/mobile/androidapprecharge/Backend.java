package com.mobile.androidapprecharge;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

/**
 * Test support: starts the stand-in backend (stubs/server) fresh for a test class
 * (call startServer() in @BeforeClass and stopServer() in @AfterClass), and waits for replies.
 */
public class Backend {
    /** What the server printed (its log holds the OTPs it makes). */
    public static final StringBuffer log = new StringBuffer();
    private static Process process;

    public static void startServer() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/server/BackendServer.java", "18080").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line; (line = out.readLine()) != null; ) {
            if (line.contains("listening")) {
                log.setLength(0);
                new Thread(() -> out.lines().forEach(l -> log.append(l).append('\n'))).start();
                return;
            }
        }
        fail("BackendServer did not start");
    }

    public static void stopServer() throws Exception {
        process.destroy();
        process.waitFor();
    }

    /** Runs the main looper until the condition holds (the app's calls answer on other threads). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Starts an activity as the app does, with the Picasso provider that the manifest declares. */
    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        Robolectric.setupContentProvider(PicassoProvider.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }
}
