/*
 * Checks PokerTable's setup and betting rules on tables of bot seats built by Tables. The tests
 * cover positions from assignPositions, antes and blinds, when settleIfComplete closes a round,
 * all-in limits, the outbox entries for actions, and the Deck.
 */
package com.appspot.pokerdroidz.ai;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class TableRulesTest {

  @Test
  public void theButtonMovesRoundSkippingBustedSeats() {
    PokerTable table = Tables.seated(1000, 1000, 0, 1000);
    table.assignPositions();
    // Seat 2 has no chips, so it sits out and the small blind passes over it from the dealer at
    // seat 1 to seat 3.
    assertEquals(1, table.getDealerSeat());
    assertEquals(3, table.getSmallBlindSeat());
    assertEquals(0, table.getBigBlindSeat());
    assertTrue(table.getPlayer(2).isSittingOut());
    table.assignPositions();
    // The second call moves the button on from seat 1, past the busted seat 2, to seat 3.
    assertEquals(3, table.getDealerSeat());
    assertEquals(0, table.getSmallBlindSeat());
    assertEquals(1, table.getBigBlindSeat());
  }

  @Test
  public void headsUpTheDealerPostsTheSmallBlind() {
    PokerTable table = Tables.seated(1000, 0, 1000);
    table.assignPositions();
    // Heads up, with seat 1 busted, the dealer posts the small blind and the other seat posts the
    // big blind.
    assertEquals(table.getDealerSeat(), table.getSmallBlindSeat());
    assertEquals(2, table.getDealerSeat());
    assertEquals(0, table.getBigBlindSeat());
  }

  @Test
  public void blindsAndAntesArePostedAndTheBigBlindGetsItsOption() {
    PokerTable table = Tables.seated(1000, 1000, 1000);
    table.setBlinds(5, 10, 20);
    table.assignPositions();                    // dealer 1, small blind 2, big blind 0
    table.collectAntes();
    assertEquals("DAN15,DAN25,DAN05,\n", table.drainOutbox());
    table.dealHoleCards();
    table.postSmallBlind(203);
    table.postBigBlind(203);
    // 1000 less the 5 ante and the 10 small blind is 985. The big blind's seat loses 5 + 20,
    // leaving 975. The pot is 3 x 5 + 10 + 20 = 45.
    assertEquals(985, table.getPlayer(2).getChips());
    assertEquals(975, table.getPlayer(0).getChips());
    assertEquals(20, table.getCurrentBet());
    assertEquals(45, table.totalChipsInPot());
    ((BotPlayer) table.getPlayer(1)).performAction(203, 20, 20);
    ((BotPlayer) table.getPlayer(2)).performAction(203, 20, 10);
    // Everyone has matched 20 but the big blind has not acted yet, so the round stays open with
    // seat 0 last to act.
    assertFalse(table.settleIfComplete(203));   // the big blind may still raise
    assertEquals(0, table.getLastToAct());
    assertEquals(-100, table.getActionCode());
    ((BotPlayer) table.getPlayer(0)).performAction(203, 20, 0);
    assertTrue(table.settleIfComplete(203));
  }

  @Test
  public void aBetOfMoreThanTheChipsIsAllIn() {
    PokerTable table = Tables.seated(100, 1000, 1000);
    table.setCurrentBet(20);
    ((BotPlayer) table.getPlayer(0)).performAction(203, 20, 500);
    assertEquals(0, table.getPlayer(0).getChips());
    assertTrue(table.getPlayer(0).isAllIn());
    assertEquals(100, table.getPlayer(0).getBet());
  }

  @Test
  public void noReraiseWhenEveryoneElseIsAllIn() {
    PokerTable table = Tables.seated(1000, 0);
    table.getPlayer(1).setState(0, 203, 50, 50, 0);
    ((BotPlayer) table.getPlayer(0)).performAction(203, 50, 300);
    assertEquals(950, table.getPlayer(0).getChips());
  }

  @Test
  public void aRaiseIsRecordedAndLaterPlayersCallOrFold() {
    PokerTable table = Tables.seated(1000, 1000, 1000);
    table.dealHoleCards();
    ((BotPlayer) table.getPlayer(0)).performAction(204, -1, 60);
    assertEquals("DPA00360,", table.drainOutbox());
    assertEquals(0, table.getLastRaiser());
    ((BotPlayer) table.getPlayer(1)).performAction(204, 60, 60);
    assertEquals("DPA102,", table.drainOutbox());
    ((BotPlayer) table.getPlayer(2)).performAction(204, 60, -1);
    assertEquals("DPA2-1,", table.drainOutbox());
    assertTrue(table.getPlayer(2).isFolded());
  }

  @Test
  public void theDeckHoldsFiftyTwoCardsAndWrapsAfterThem() {
    Deck deck = new Deck();
    Set<String> seen = new HashSet<String>();
    Card first = deck.drawCard();
    seen.add(first.toString());
    for (int i = 1; i < 52; i++) {
      seen.add(deck.drawCard().toString());
    }
    assertEquals(52, seen.size());
    // The 53rd draw gives back the very first Card object, so drawing wraps around rather than
    // failing.
    assertSame(first, deck.drawCard());
    deck.shuffle();
    assertEquals(0, deck.getNextIndex());
  }
}
