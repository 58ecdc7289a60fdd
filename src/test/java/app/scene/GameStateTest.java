/*
 * Checks GameState.clampStats after a reset: values above their caps come down to MAX_CASH,
 * MAX_STOCK or 100, and values below a cap stay as they are.
 */
package app.scene;

import static org.junit.Assert.*;

import org.junit.Test;

public class GameStateTest {

    @Test
    public void clampStatsCapsCashDepositAndStockAndKeepsHealthWithin0To100() {
        GameState.reset();
        GameState.cash = GameState.MAX_CASH + 1;
        GameState.deposit = GameState.MAX_CASH + 1;
        GameState.health = 101;
        GameState.stock[4] = GameState.MAX_STOCK + 1;
        GameState.stock[5] = GameState.MAX_STOCK - 1;
        GameState.clampStats();
        assertEquals(GameState.MAX_CASH, GameState.cash);
        assertEquals(GameState.MAX_CASH, GameState.deposit);
        assertEquals(100, GameState.health);
        assertEquals(GameState.MAX_STOCK, GameState.stock[4]);
        assertEquals(GameState.MAX_STOCK - 1, GameState.stock[5]);

        // From below, only health is raised, to 0; cash of -5 is left negative.
        GameState.cash = -5;
        GameState.health = -1;
        GameState.clampStats();
        assertEquals(-5, GameState.cash);
        assertEquals(0, GameState.health);
    }
}
