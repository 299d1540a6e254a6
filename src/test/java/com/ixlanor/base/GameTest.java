/*
 * Base for the Robolectric tests. Before each test it tees System.out into a buffer and starts
 * SmashActivity as the launcher would, and after each test it puts System.out back. Subclasses
 * read what the game was sent through game(), which runs pending main-looper work, keeps only
 * lines with the target G F prefix, strips that prefix and clears the buffer. printed() gives the
 * raw text and leaves the buffer as it is.
 */
package com.ixlanor.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Starts the game as Android's launcher does, and reads what reaches the game (target G F). */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;
    protected Application app;
    protected ActivityController<SmashActivity> controller;
    protected SmashActivity activity;

    @Before
    public void launchGame() {
        stdout = System.out;
        // Each byte goes both to the buffer and to the saved console stream, so output stays
        // visible while it is captured; autoflush is on.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                printed.write(b);
                stdout.write(b);
            }
        }, true, StandardCharsets.UTF_8));
        app = RuntimeEnvironment.getApplication();
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @After
    public void restoreOutput() {
        System.setOut(stdout);
    }

    /**
     * Replaces controller and activity, so later calls act on the newest launch; setup() drives it
     * through create, start and resume.
     */
    protected SmashActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(SmashActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    protected static void idle() {
        // Runs everything queued on the main looper, so callbacks posted there have fired before a
        // test reads their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages that reached the game since the last call. */
    protected List<String> game() {
        idle();
        List<String> messages = new ArrayList<>();
        // An empty buffer splits into one empty line, which fails the prefix test, so the list
        // comes back empty.
        for (String line : new String(printed.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
            if (line.startsWith("UnitySendMessage: G F ")) {
                messages.add(line.substring("UnitySendMessage: G F ".length()));
            }
        }
        printed.reset();
        return messages;
    }

    protected String printed() {
        return new String(printed.toByteArray(), StandardCharsets.UTF_8);
    }
}
