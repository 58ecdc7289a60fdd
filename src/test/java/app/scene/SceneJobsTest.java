/*
 * Drives each place through GameDriver keys and checks GameState afterwards. Every test starts
 * from at(), which resets GameState and drops the scenes, then visit(n) opens place n and the
 * scene object is read from the canvas. The market, row and buy helpers are shared with
 * SceneRulesTest, and buy expects the market at its menu, as market leaves it.
 */
package app.scene;

import static org.junit.Assert.*;
import static sample.GameDriver.*;

import org.junit.Test;

import sample.MainCanvas;

/** The jobs of the home and of the places on the city map, as MainCanvas opens their scenes. */
public class SceneJobsTest {

    /** Opens the market until its eight goods hold one of items from..to; past any news. */
    static TradeView market(int from, int to) {
        // Each pass starts over from a reset and opens place 5; the goods offered vary between
        // visits, so passes repeat, with no limit, until one falls in from..to.
        while (true) {
            MainCanvas game = at(MainCanvas.STATE_CITY_MAP);
            visit(5);
            TradeView market = game.market0Screen;
            if (row(market, from, to) >= 0) {
                while (market.state != 1) press(ANY);
                return market;
            }
        }
    }

    static int row(TradeView market, int from, int to) {
        // Returns the first row whose item index lies in from..to, both ends included, or -1 when
        // none does.
        for (int i = 0; i < market.itemIndices.length; i++)
            if (market.itemIndices[i] >= from && market.itemIndices[i] <= to) return i;
        return -1;
    }

    /** From the market's menu: the buy list, that row, then the panel's quantity keys and fire. */
    static void buy(int row, int... quantityKeys) {
        // The first FIRE opens the buy list, the menu's first entry; with no quantity keys the
        // panel's starting quantity of one is bought, as a single UP in the market test buys two.
        press(FIRE);
        for (int i = 0; i < row; i++) press(DOWN);
        press(FIRE);
        press(quantityKeys);
        press(FIRE);
    }

    @Test
    public void homeShowsWealthRestsToTheWeekGoesOutAndBackToTheMenu() {
        MainCanvas game = at(MainCanvas.STATE_HOME);
        MainScene home = game.homeScreen;
        press(ANY, DOWN, DOWN, FIRE, FIRE);
        assertEquals(200, home.state);
        press(ANY, DOWN, DOWN, FIRE, DOWN, DOWN, FIRE);
        assertEquals(40, home.state);

        // The second entry lets the days pass with no further key until day 7, when the week
        // screen runs and home returns in week 2.
        press(ANY, DOWN, FIRE, ANY);
        waitFor(() -> GameState.day == 7, 10000);
        waitForHome(game);
        assertEquals(2, game.week);

        press(ANY, FIRE);
        assertEquals(MainCanvas.STATE_CITY_MAP, game.state);
        // Visiting place 0 returns home, and UP from the top entry wraps to the last one, which
        // leaves for the main menu.
        visit(0);
        press(ANY, UP, FIRE);
        assertEquals(MainCanvas.STATE_MAIN_MENU, game.state);
    }

    @Test
    public void bankTakesAndPaysOutDepositsThenADayPasses() {
        MainCanvas game = at(MainCanvas.STATE_CITY_MAP);
        visit(1);
        BankScene bank = game.bankScreen;
        while (bank.stage != 1) press(ANY);
        GameState.cash = 1000;
        GameState.deposit = 0;
        // Keys 48 to 57 are the digits 0 to 9, so 54, 48, 48 enter 600: cash 1000 becomes 400 and
        // the deposit 600; the withdrawal enters 400 the same way.
        press(FIRE, ANY, 54, 48, 48, FIRE);
        assertEquals(400, GameState.cash);
        assertEquals(600, GameState.deposit);
        press(ANY, DOWN, FIRE, ANY, 52, 48, 48, FIRE);
        assertEquals(800, GameState.cash);
        assertEquals(200, GameState.deposit);

        // Leaving the bank takes a day, whose 1% interest turns the 200 deposit into 202.
        press(ANY, DOWN, DOWN, FIRE, ANY);
        assertEquals(MainCanvas.STATE_CITY_MAP, game.state);
        assertEquals(202, GameState.deposit);
    }

    @Test
    public void moneylenderTakesRepaymentThenLends() {
        MainCanvas game = at(MainCanvas.STATE_CITY_MAP);
        visit(2);
        LoanScreen lender = game.loanScreen;
        while (lender.state != 1) press(ANY);
        // Repaying takes 6000 of the 10000, all the debt a reset GameState holds, leaving no debt.
        GameState.cash = 10000;
        press(FIRE);
        assertEquals(4000, GameState.cash);
        assertEquals(0, GameState.debt);
        press(ANY);
        assertEquals(MainCanvas.STATE_CITY_MAP, game.state);

        visit(2);
        lender = game.loanScreen;
        while (lender.state != 101) press(ANY);
        int cash = GameState.cash;
        press(FIRE, 49, 50, 51, 52, 53, FIRE);
        assertEquals(cash + 12345, GameState.cash);
        assertEquals(12345, GameState.debt);
    }

    @Test
    public void hospitalRestoresHealthAt4000APoint() {
        MainCanvas game = at(MainCanvas.STATE_CITY_MAP);
        GameState.health = 90;
        visit(3);
        HospitalScreen hospital = game.hospitalScreen;
        while (hospital.state != 0) press(ANY);
        int health = GameState.health;
        GameState.cash = 1000000;
        press(ANY, ANY, ANY, FIRE);
        // At 4000 per missing point, health 90 costs 10 × 4000 = 40000.
        assertEquals(1000000 - (100 - health) * 4000, GameState.cash);
        assertEquals(100, GameState.health);
        press(ANY);
        assertEquals(MainCanvas.STATE_CITY_MAP, game.state);
    }

    @Test
    public void estateAgentSellsTheWarehouseAndTheSafe() {
        MainCanvas game = at(MainCanvas.STATE_CITY_MAP);
        visit(4);
        AgencyView agent = game.agencyScreen;
        while (agent.state != 1) press(ANY);
        // The warehouse costs 20000 (75000 to 55000) and the safe 50000 (55000 to 5000).
        GameState.cash = 75000;
        press(FIRE, ANY, FIRE);
        assertTrue(GameState.hasWarehouse);
        assertEquals(55000, GameState.cash);
        press(ANY, DOWN, FIRE, ANY, FIRE);
        assertTrue(GameState.hasSafe);
        assertEquals(5000, GameState.cash);
    }

    @Test
    public void marketBuysAndSellsAtTheShownPrice() {
        TradeView market = market(0, 4);
        int row = row(market, 0, 4);
        int item = market.itemIndices[row];
        int price = market.prices[item];
        java.util.Set<Integer> percentages = new java.util.HashSet<>();
        // Dividing each price of goods 6 to 10 by a hundredth of its moneyLevels entry gives its
        // percentage; two or more distinct values show the goods do not share one draw.
        for (int i = 6; i < 11; i++) percentages.add(market.prices[i] / (MainCanvas.moneyLevels[i] / 100));
        assertTrue("each good draws its own percentage", percentages.size() > 1);
        GameState.cash = 100000;
        buy(row, UP);
        assertEquals(100000 - 2 * price, GameState.cash);
        assertEquals(2, GameState.stock[item]);

        // Back at the menu, the second entry sells one, bringing cash to 100000 minus one price.
        press(ANY, DOWN, FIRE, FIRE, FIRE);
        assertEquals(100000 - price, GameState.cash);
        assertEquals(1, GameState.stock[item]);
    }

    @Test
    public void randomEventShowsNewsThenItsTextAndTakesEffect() {
        MainCanvas game;
        BankScene bank;
        int before;
        // Repeats the visit, each time from a reset, until the bank's arrival draws an event, that
        // is eventIndex other than -1.
        do {
            game = at(MainCanvas.STATE_CITY_MAP);
            GameState.cash = 1000;
            GameState.deposit = 1000;
            before = GameState.cash + GameState.deposit + GameState.health + GameState.stock[1]
                    + GameState.stock[3] + GameState.stock[6];
            visit(1);
            bank = game.bankScreen;
        } while (bank.eventIndex == -1);
        // With an event the scene opens at stage -2, the news, then -1, the event's text, and two
        // more keys reach its menu at stage 1.
        assertEquals(-2, bank.stage);
        assertNotEquals(before, GameState.cash + GameState.deposit + GameState.health
                + GameState.stock[1] + GameState.stock[3] + GameState.stock[6]);
        press(ANY);
        assertEquals(-1, bank.stage);
        press(ANY, ANY);
        assertEquals(1, bank.stage);
    }
}
