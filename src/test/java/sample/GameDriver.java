/*
 * Runs the game in MicroEmulator's headless runner and drives it from the test thread: game()
 * launches it when needed, at() resets it to a state, and press and paint queue work behind the
 * host's events. Changes to game state go through serially, which runs code on the event thread
 * and waits for it, so fields are read only after the keys and paints before them have run.
 */
package sample;

import app.scene.GameState;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs sample.MIDlet_Main in MicroEmulator's headless runner and sends it keys through the host's
 * event queue, which also carries its paints.
 */
public class GameDriver {
    /**
     * Key codes as the host delivers the phone's arrow, fire and soft keys.
     */
    public static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /** A key that no menu acts on; message screens step on any key. */
    public static final int ANY = 42;

    public static void launch() {
        Headless.main(new String[] {"--appclassloader", "system", "sample.MIDlet_Main"});
    }

    /** The running game, launched and taken past the cover when none runs; never mid-transition. */
    public static MainCanvas game() {
        if (MIDlet_Main.instance == null) {
            // The previous canvas is kept so the wait accepts only the new run's canvas, on its
            // cover with a music player made.
            MainCanvas old = MIDlet_Main.screen;
            launch();
            waitFor(() -> MIDlet_Main.screen != old && MIDlet_Main.screen.state == MainCanvas.STATE_COVER
                    && MIDlet_Main.screen.player != null, 30000);
            // FIRE steps past the cover; the canvas is then handed back only once it is no longer
            // busy.
            press(FIRE);
        }
        MainCanvas game = MIDlet_Main.screen;
        waitFor(() -> !game.busy, 20000);
        return game;
    }

    /** A fresh GameState, no scene kept, and the canvas set to the given state. */
    public static MainCanvas at(int state) {
        MainCanvas game = game();
        // Done on the event thread so no queued key or paint sees a half-reset state.
        serially(() -> {
            GameState.reset();
            game.resetScreens();
            game.week = 1;
            game.menuCursor = 0;
            game.setState(state);
        });
        paint();
        return game;
    }

    /** Moves the city map's cursor down to a place and opens it. */
    public static void visit(int place) {
        while (MIDlet_Main.screen.menuCursor != place) press(DOWN);
        press(FIRE);
    }

    public static DisplayAccess displayAccess() {
        return MIDletBridge.getMIDletAccess(MIDlet_Main.instance).getDisplayAccess();
    }

    /** Each key as the host sends it, then a paint. */
    public static void press(int... keys) {
        for (int key : keys) {
            displayAccess().keyPressed(key);
            paint();
        }
    }

    /** After the keys already queued, a paint; the host runs a paint only when its queue is empty. */
    public static void paint() {
        // The empty task waits out the queued keys before the repaint is asked for and served.
        serially(() -> {});
        MIDlet_Main.screen.repaint();
        MIDlet_Main.screen.serviceRepaints();
    }

    /** Runs on the event thread, after every key and paint already queued. */
    public static void serially(Runnable r) {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(MIDlet_Main.instance).callSerially(() -> {
            try { r.run(); } finally { done.countDown(); }
        });
        try {
            // A task not run within 20 seconds fails the test instead of hanging it.
            if (!done.await(20, TimeUnit.SECONDS)) throw new AssertionError("event thread stuck");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // Polls every 20 ms and fails once the given time has passed.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Waits out a week screen that the last key or paint started. */
    public static void waitForHome(MainCanvas game) {
        waitFor(() -> game.state == MainCanvas.STATE_HOME && !game.busy, 20000);
    }
}
