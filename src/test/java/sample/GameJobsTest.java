/*
 * Drives MainCanvas through launch, the main menu, saving and loading, the city map, the days and
 * weeks and the ending, pressing keys through GameDriver and reading the canvas's fields and
 * GameState. deleteSave removes the save record store and swallows the exception when there is
 * none.
 */
package sample;

import static org.junit.Assert.*;
import static sample.GameDriver.*;

import app.scene.GameState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The jobs that run through MainCanvas itself, each driven by keys as a player presses them. */
public class GameJobsTest {

    static void deleteSave() {
        try { RecordStore.deleteRecordStore(MainCanvas.RECORD_STORE_NAME); } catch (Exception none) {}
    }

    @Test
    public void startShowsTwoSplashesThenCoverThenMenu() {
        MainCanvas old = MIDlet_Main.screen;
        launch();
        waitFor(() -> MIDlet_Main.screen != old, 10000);
        MainCanvas game = MIDlet_Main.screen;
        List<Integer> seen = new ArrayList<>();
        waitFor(() -> {
            // Records each state value once as it changes; a fresh launch ends with -2 and -1, the
            // two splashes, then 0, the cover, where track 0 plays.
            if (seen.isEmpty() || seen.get(seen.size() - 1) != game.state) seen.add(game.state);
            return game.state == MainCanvas.STATE_COVER && game.player != null;
        }, 30000);
        assertEquals(Arrays.asList(-2, -1, 0), seen.subList(seen.size() - 3, seen.size()));
        assertEquals(0, game.currentTrack);

        // Pausing and restarting the MIDlet keeps the same canvas rather than making a new one.
        MIDletBridge.getMIDletAccess(MIDlet_Main.instance).pauseApp();
        MIDlet_Main.instance.startApp();
        assertSame(game, MIDlet_Main.screen);

        // Any key leaves the cover for the main menu and starts track 1.
        press(ANY);
        assertEquals(MainCanvas.STATE_MAIN_MENU, game.state);
        assertEquals(1, game.currentTrack);
        assertEquals(Player.STARTED, game.player.getState());
    }

    @Test
    public void newGameTellsTheStoryThenSavesTheFirstWeek() throws Exception {
        MainCanvas game = at(MainCanvas.STATE_MAIN_MENU);
        deleteSave();
        // Cash of 1 shows that a new game resets the balance to 2000 cash, 6000 debt and 100
        // health.
        GameState.cash = 1;
        press(FIRE);
        assertEquals(MainCanvas.STATE_INTRO, game.state);
        assertEquals(2000, GameState.cash);
        assertEquals(6000, GameState.debt);
        assertEquals(100, GameState.health);
        // Four keys step through the story without starting a transition; the fifth starts the
        // first week screen, which returns home and leaves a save.
        press(ANY, ANY, ANY, ANY);
        assertFalse(game.busy);
        press(ANY);
        waitForHome(game);
        assertNotNull(game.homeScreen);
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains(MainCanvas.RECORD_STORE_NAME));
    }

    @Test
    public void loadReturnsToTheGameOrReadsTheWeeksSaveOrStartsANewGame() throws Exception {
        MainCanvas game = at(MainCanvas.STATE_HOME);
        Object home = game.homeScreen;
        // With a game in memory, FIRE on the menu returns to the very same home scene object.
        press(ANY, RIGHT_SOFT);
        assertEquals(MainCanvas.STATE_MAIN_MENU, game.state);
        press(FIRE);
        assertSame(home, game.homeScreen);

        // A week screen saves week 3; a later run, with nothing in memory, loads it.
        game = at(MainCanvas.STATE_HOME);
        // Day 13 plus the day the second entry passes reaches 14 and ends week 2, so the week
        // screen saves week 3; clearing hasSave, GameState and the week then forces the next FIRE
        // to read day 14, cash 4321 and week 3 from the save.
        GameState.day = 13;
        GameState.cash = 4321;
        game.week = 2;
        press(ANY, DOWN, FIRE, ANY);
        assertEquals(MainCanvas.STATE_WEEK, game.state);
        waitForHome(game);
        press(ANY, RIGHT_SOFT);
        MainCanvas.hasSave = false;
        GameState.reset();
        game.week = 1;
        press(FIRE);
        assertEquals(MainCanvas.STATE_HOME, game.state);
        assertEquals(14, GameState.day);
        assertEquals(4321, GameState.cash);
        assertEquals(3, game.week);

        // With the record store deleted and nothing in memory, the same FIRE starts a new game,
        // resetting cash to 2000.
        deleteSave();
        MainCanvas.hasSave = false;
        press(ANY, RIGHT_SOFT);
        GameState.cash = 1;
        press(FIRE);
        assertEquals(MainCanvas.STATE_INTRO, game.state);
        assertEquals(2000, GameState.cash);
    }

    @Test
    public void gameInfoScrollsUntilFireReturnsToTheMenu() {
        MainCanvas game = at(MainCanvas.STATE_MAIN_MENU);
        press(DOWN, DOWN, FIRE);
        assertEquals(MainCanvas.STATE_GAME_INFO, game.state);
        // The offset grows by itself while the info shows; FIRE returns to the menu and sets it to
        // -1.
        int top = game.scrollOffset;
        waitFor(() -> game.scrollOffset > top + 2, 5000);
        press(FIRE);
        assertEquals(MainCanvas.STATE_MAIN_MENU, game.state);
        assertEquals(-1, game.scrollOffset);
    }

    @Test
    public void soundEntryClosesThePlayerAndMakesANewOne() {
        MainCanvas game = at(MainCanvas.STATE_MAIN_MENU);
        String on = game.mainMenuItems[3];
        Player before = game.player;
        // From entry 0, UP wraps to 4 and then to 3, the sound entry; its first FIRE closes the
        // player and changes the entry's text, the second makes a new player on track 1.
        press(UP, UP, FIRE);
        assertFalse(game.soundEnabled);
        assertNull(game.player);
        assertEquals(Player.CLOSED, before.getState());
        assertNotEquals(on, game.mainMenuItems[3]);
        press(FIRE);
        assertTrue(game.soundEnabled);
        assertEquals(Player.STARTED, game.player.getState());
        assertEquals(1, game.currentTrack);
        assertEquals(on, game.mainMenuItems[3]);

        // A player that could not be made, as playMusic leaves it, does not hold the keys.
        serially(() -> { game.player.close(); game.player = null; });
        // With no player, DOWN still moves the cursor from 3 to 4.
        press(DOWN);
        assertEquals(4, game.menuCursor);
    }

    @Test
    public void quitDestroysTheMidlet() {
        at(MainCanvas.STATE_MAIN_MENU);
        MIDlet midlet = MIDlet_Main.instance;
        // UP wraps to entry 4, quit; FIRE is sent without the paint press adds, as paint needs
        // MIDlet_Main.instance, which quitting clears.
        press(UP);
        displayAccess().keyPressed(FIRE);
        waitFor(() -> MIDlet_Main.instance == null && MIDletBridge.getMIDletContext(midlet) == null, 5000);
    }

    @Test
    public void cityMapOpensEachOfTheEightPlaces() {
        // Places 0 to 7 in map order, each opened from a fresh map; UP from place 0 wraps to 7.
        int[] states = {MainCanvas.STATE_HOME, MainCanvas.STATE_BANK, MainCanvas.STATE_LOAN,
            MainCanvas.STATE_HOSPITAL, MainCanvas.STATE_AGENCY, MainCanvas.STATE_MARKET0, MainCanvas.STATE_MARKET1,
            MainCanvas.STATE_MARKET2};
        for (int place = 0; place < states.length; place++) {
            MainCanvas game = at(MainCanvas.STATE_CITY_MAP);
            visit(place);
            assertEquals(states[place], game.state);
        }
        MainCanvas game = at(MainCanvas.STATE_CITY_MAP);
        press(UP);
        assertEquals(7, game.menuCursor);
    }

    /** Leaves the market scene, past any news, by its back key. */
    static void leaveMarket(MainCanvas game) {
        while (game.state == MainCanvas.STATE_MARKET0) press(RIGHT_SOFT);
    }

    @Test
    public void eachVisitIsADayAndTheSeventhSavesTheWeek() {
        MainCanvas game = at(MainCanvas.STATE_CITY_MAP);
        // Each visit ends a day: day 5 to 6, debt 6000 to 6600 at 10%, deposit 1000 to 1010 at 1%.
        // The second visit reaches day 7, whose week screen saves; loading gives day 7 and debt
        // 7260, that is 6600 plus 660.
        GameState.day = 5;
        GameState.deposit = 1000;
        visit(5);
        leaveMarket(game);
        assertEquals(MainCanvas.STATE_CITY_MAP, game.state);
        assertEquals(6, GameState.day);
        assertEquals(6600, GameState.debt);
        assertEquals(1010, GameState.deposit);

        visit(5);
        leaveMarket(game);
        assertEquals(MainCanvas.STATE_WEEK, game.state);
        waitForHome(game);
        assertEquals(2, game.week);
        GameState.day = 0;
        assertTrue(game.loadGame());
        assertEquals(7, GameState.day);
        assertEquals(7260, GameState.debt);
    }

    @Test
    public void afterTheEighthWeekAnEndingPlaysAndSpoilsTheSave() {
        MainCanvas game = at(MainCanvas.STATE_CITY_MAP);
        // The visit from day 55 of week 8 reaches day 56 and the result; with no debt and 2000000
        // in cash the balance gives ending 3, played with track 3.
        GameState.day = 55;
        game.week = 8;
        GameState.debt = 0;
        GameState.cash = 2000000;
        MainCanvas.hasSave = true;
        visit(5);
        leaveMarket(game);
        waitFor(() -> game.state == MainCanvas.STATE_RESULT && !game.busy, 20000);
        assertEquals(3, game.ending);
        assertEquals(3, game.currentTrack);
        // Four keys keep the result showing; the fifth returns to the menu and spoils the save, so
        // loadGame then finds none.
        press(ANY, ANY, ANY, ANY);
        assertEquals(MainCanvas.STATE_RESULT, game.state);
        press(ANY);
        assertEquals(MainCanvas.STATE_MAIN_MENU, game.state);
        assertFalse(MainCanvas.hasSave);
        assertFalse(game.loadGame());
    }

    @Test
    public void musicStopsWhileTheCanvasIsHidden() {
        MainCanvas game = at(MainCanvas.STATE_MAIN_MENU);
        Display display = Display.getDisplay(MIDlet_Main.instance);
        assertEquals(Player.STARTED, game.player.getState());
        // Hiding the canvas behind a Form drops the player to PREFETCHED; showing it again
        // restarts it.
        serially(() -> display.setCurrent(new Form("")));
        waitFor(() -> game.player.getState() == Player.PREFETCHED, 5000);
        serially(() -> display.setCurrent(game));
        waitFor(() -> game.player.getState() == Player.STARTED, 5000);
    }
}
