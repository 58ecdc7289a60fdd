/*
 * Calls MainCanvas methods directly or through serially to pin down the random events, daily
 * interest, the debt limit, the four endings, menu wrapping and saving.
 */
package sample;

import static org.junit.Assert.*;
import static sample.GameDriver.*;

import app.scene.GameState;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules in MainCanvas that the jobs rest on. */
public class MainCanvasRulesTest {

    /** Draws until the random number is n, so that applyRandomEvent acts as event n. */
    static int event(MainCanvas game, int n) throws InterruptedException {
        // applyRandomEvent takes a range of event numbers and returns -1 when its draw misses it,
        // so retrying with n..n until it hits forces event n.
        int result;
        while ((result = game.applyRandomEvent(n, n)) == -1) Thread.sleep(1);
        return result;
    }

    @Test
    public void randomEventsTakeTheirEffectAndTheTwoChecksOverrideThem() throws Exception {
        MainCanvas game = at(MainCanvas.STATE_CITY_MAP);
        assertEquals(-1, game.applyRandomEvent(50, 60));

        GameState.cash = 1000;
        GameState.deposit = 1000;
        // Events 0, 15 and 18 give stock[6] 2, cash 1000 to 600 and deposit 1000 to 800; event 22
        // turns prize value 10 into 40.
        game.prizeValues[0] = 10;
        assertEquals(0, event(game, 0));
        assertEquals(2, GameState.stock[6]);
        assertEquals(15, event(game, 15));
        assertEquals(600, GameState.cash);
        assertEquals(18, event(game, 18));
        assertEquals(800, GameState.deposit);
        assertEquals(22, event(game, 22));
        assertEquals(40, game.prizeValues[0]);

        // At health 50 the first check overrides event 3 with event 20, which brings health to 67
        // and debt from 6000 to 11000.
        GameState.health = 50;
        assertEquals(20, event(game, 3));
        assertEquals(67, GameState.health);
        assertEquals(11000, GameState.debt);

        // With debt at 30000 the second check turns event 9 into 21, taking health from 100 to 77.
        GameState.health = 100;
        GameState.debt = 30000;
        assertEquals(21, event(game, 9));
        assertEquals(77, GameState.health);
    }

    @Test
    public void aDayChargesIntegerInterestAndADebtTooLargeEndsTheGame() {
        MainCanvas game = at(MainCanvas.STATE_CITY_MAP);
        // Interest is integer: debt 6005 gains 600, deposit 199 gains 1, and 99 gains nothing.
        GameState.day = 2;
        GameState.debt = 6005;
        GameState.deposit = 199;
        serially(game::advanceDay);
        assertEquals(3, GameState.day);
        assertEquals(6605, GameState.debt);
        assertEquals(200, GameState.deposit);
        GameState.deposit = 99;
        serially(game::advanceDay);
        assertEquals(99, GameState.deposit);

        // Against a debt of 100000 the limit lies between cash 10001 and 10000; at 10000 the game
        // goes to the result with ending 0, replacing the 2 set here.
        GameState.debt = 100000;
        GameState.cash = 10001;
        GameState.deposit = 0;
        game.ending = 2;
        serially(game::advanceDay);
        assertEquals(MainCanvas.STATE_CITY_MAP, game.state);
        GameState.debt = 100000;
        GameState.cash = 10000;
        serially(game::advanceDay);
        assertEquals(MainCanvas.STATE_RESULT, game.state);
        assertEquals(0, game.ending);
    }

    @Test
    public void theFinalBalancePicksOneOfFourEndings() {
        MainCanvas game = at(MainCanvas.STATE_CITY_MAP);
        Graphics g = Image.createImage(1, 1).getGraphics();
        // debt, cash, deposit, ending
        int[][] balances = {
            {106000, 3000, 3000, 0}, {105999, 3000, 3000, 1}, {0, 250000, 250000, 1},
            {0, 250001, 250000, 2}, {0, 500000, 500000, 2}, {0, 500001, 500000, 3}};
        // Step 33 of the week screen on day 56 picks the ending from cash plus deposit minus debt;
        // the rows give -100000, -99999, 500000, 500001, 1000000 and 1000001, placing the bounds
        // at -100000, 500000 and 1000000, each bound belonging to the lower ending.
        for (int[] b : balances) {
            GameState.day = 56;
            GameState.debt = b[0];
            GameState.cash = b[1];
            GameState.deposit = b[2];
            game.ending = -1;
            serially(() -> {
                game.transitionStep = 33;
                game.drawWeekScreen(g);
            });
            assertEquals(MainCanvas.STATE_RESULT, game.state);
            assertEquals(b[3], game.ending);
        }
    }

    @Test
    public void menuIndexesWrapAtBothEnds() {
        MainCanvas game = game();
        // UP from 0 wraps to 4 of 5, DOWN from 4 to 0, and other keys keep the index; the reverse
        // form swaps the directions.
        assertEquals(4, game.wrapIndex(UP, 0, 5));
        assertEquals(0, game.wrapIndex(DOWN, 4, 5));
        assertEquals(2, game.wrapIndex(FIRE, 2, 5));
        assertEquals(4, game.wrapIndexReverse(DOWN, 0, 5));
        assertEquals(0, game.wrapIndexReverse(UP, 4, 5));
    }

    @Test
    public void loadGameReadsBackTheLatestSave() {
        MainCanvas game = at(MainCanvas.STATE_CITY_MAP);
        // Two saves in a row: loading must return the second one's values for every field.
        GameState.cash = 1;
        assertTrue(game.saveGame());
        GameState.day = 21;
        GameState.deposit = 345;
        GameState.debt = 678;
        GameState.cash = 9012;
        GameState.health = 34;
        GameState.hasWarehouse = true;
        GameState.hasSafe = true;
        for (int i = 0; i < GameState.stock.length; i++) GameState.stock[i] = i + 1;
        assertTrue(game.saveGame());

        GameState.reset();
        assertTrue(game.loadGame());
        assertEquals(21, GameState.day);
        assertEquals(345, GameState.deposit);
        assertEquals(678, GameState.debt);
        assertEquals(9012, GameState.cash);
        assertEquals(34, GameState.health);
        assertTrue(GameState.hasWarehouse);
        assertTrue(GameState.hasSafe);
        for (int i = 0; i < GameState.stock.length; i++) assertEquals(i + 1, GameState.stock[i]);
    }
}
