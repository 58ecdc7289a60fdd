/*
 * Drives the places' scenes into their refusals and limits with GameDriver keys, checking that a
 * refusal leaves GameState as it was; the market cases reuse SceneJobsTest's helpers.
 */
package app.scene;

import static app.scene.SceneJobsTest.*;
import static org.junit.Assert.*;
import static sample.GameDriver.*;

import org.junit.Test;

import sample.MainCanvas;

/** The refusals and limits of the places' scenes. */
public class SceneRulesTest {

    @Test
    public void bankEntryStaysWithinCashAndDepositAndRefusesZero() {
        MainCanvas game = at(MainCanvas.STATE_CITY_MAP);
        visit(1);
        BankScene bank = game.bankScreen;
        while (bank.stage != 1) press(ANY);
        GameState.cash = 500;
        GameState.deposit = 30;
        // A digit that would take the entry past the limit is dropped: 5, 0, 1 gives 50, since 501
        // exceeds the cash of 500, and two more zeros give 500, not 5000.
        press(FIRE, ANY, 53, 48, 49);
        assertEquals(50, bank.amount);
        press(48, 48);
        assertEquals(500, bank.amount);
        // RIGHT_SOFT then FIRE ends in refusal state 300 without moving any money.
        press(RIGHT_SOFT, FIRE);
        assertEquals(300, bank.stage);
        assertEquals(500, GameState.cash);
        assertEquals(30, GameState.deposit);

        // For a withdrawal the deposit is the limit: 3, 1, 0 gives 30, as 31 exceeds the deposit
        // of 30.
        press(ANY, DOWN, FIRE, ANY, 51, 49, 48);
        assertEquals(30, bank.amount);
    }

    @Test
    public void moneylenderTakesAllTheCashLendsUpTo50000AndRefusesZero() {
        MainCanvas game = at(MainCanvas.STATE_CITY_MAP);
        visit(2);
        LoanScreen lender = game.loanScreen;
        while (lender.state != 1) press(ANY);
        // Cash of 1000 falls short of the 6000 debt, so repaying takes all of it and leaves 5000
        // owed.
        GameState.cash = 1000;
        press(FIRE);
        assertEquals(5000, GameState.debt);
        assertEquals(0, GameState.cash);
        press(ANY);

        GameState.debt = 0;
        visit(2);
        lender = game.loanScreen;
        while (lender.state != 101) press(ANY);
        // 50000 is the largest loan; the next digit would make 500001, which ends in state 200 and
        // lends nothing.
        press(FIRE, 53, 48, 48, 48, 48);
        assertEquals(50000, lender.inputAmount);
        press(49);
        assertEquals(200, lender.state);
        press(ANY);
        assertEquals(0, GameState.debt);

        visit(2);
        lender = game.loanScreen;
        while (lender.state != 101) press(ANY);
        // FIRE with no digits ends in state 130; cash is still 0 from the repayment above.
        press(FIRE, FIRE);
        assertEquals(130, lender.state);
        assertEquals(0, GameState.cash);
        assertEquals(0, GameState.debt);
    }

    @Test
    public void hospitalRefusesWithoutTheCashAndHasNothingToTreatAtFullHealth() {
        MainCanvas game = at(MainCanvas.STATE_CITY_MAP);
        GameState.health = 70;
        visit(3);
        HospitalScreen hospital = game.hospitalScreen;
        while (hospital.state != 0) press(ANY);
        int health = GameState.health;
        GameState.cash = 1000;
        // Treatment from 70 costs 30 × 4000 = 120000, more than the 1000 held, so state 110 shows
        // the cost and changes nothing.
        press(ANY, ANY, ANY, FIRE);
        assertEquals(110, hospital.state);
        assertEquals((100 - health) * 4000, hospital.cost);
        assertEquals(1000, GameState.cash);
        assertEquals(health, GameState.health);
        press(ANY, RIGHT_SOFT);
        assertEquals(MainCanvas.STATE_CITY_MAP, game.state);

        visit(3);
        hospital = game.hospitalScreen;
        while (hospital.state != 0) press(ANY);
        // Full health is set only after arrival, so no event on the way in can lower it.
        GameState.health = 100;
        GameState.cash = 1000;
        press(ANY);
        assertEquals(10, hospital.state);
        press(ANY);
        assertEquals(MainCanvas.STATE_CITY_MAP, game.state);
        assertEquals(1000, GameState.cash);
    }

    @Test
    public void estateAgentAnswersAlreadyOwnedAndTooLittleCash() {
        MainCanvas game = at(MainCanvas.STATE_CITY_MAP);
        visit(4);
        AgencyView agent = game.agencyScreen;
        while (agent.state != 1) press(ANY);
        GameState.cash = 30000;
        GameState.hasWarehouse = true;
        // The warehouse already owned gives state 130; the safe, at 50000 more than the 30000
        // held, gives state 300.
        press(FIRE, ANY, FIRE);
        assertEquals(130, agent.state);
        press(ANY, DOWN, FIRE, ANY, FIRE);
        assertEquals(300, agent.state);
        assertFalse(GameState.hasSafe);
        assertEquals(30000, GameState.cash);
    }

    @Test
    public void marketRefusesWithoutWarehouseOrSafePastMaxStockAndWithNothingToSell() {
        // Each row holds an item range and the state its purchase reaches after at() has reset
        // GameState, with cash large enough that money is not what refuses.
        int[][] refusals = {{5, 7, 300}, {8, 10, 400}};
        for (int[] refusal : refusals) {
            TradeView market = market(refusal[0], refusal[1]);
            GameState.cash = 100000000;
            buy(row(market, refusal[0], refusal[1]));
            assertEquals(refusal[2], market.state);
            assertEquals(100000000, GameState.cash);
        }

        TradeView market = market(0, 4);
        int row = row(market, 0, 4);
        // Stock already at MAX_STOCK makes a buy end in state 600.
        GameState.stock[market.itemIndices[row]] = GameState.MAX_STOCK;
        GameState.cash = 100000;
        buy(row);
        assertEquals(600, market.state);
        assertEquals(100000, GameState.cash);

        // With that stock at 0, the sell entry ends in state 20.
        GameState.stock[market.itemIndices[row]] = 0;
        press(ANY, DOWN, FIRE);
        assertEquals(20, market.state);
    }
}
